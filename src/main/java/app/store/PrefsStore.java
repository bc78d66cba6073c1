/*
 * Static access to one private SharedPreferences file whose name comes from the monitor config,
 * opened lazily on first use and cached in a static field. Reads go straight to that file with the
 * caller's defaults. Each put helper opens a fresh PrefsEditor and applies it at once, so every
 * call is its own write. The encoded variants store strings as Base64 without line wraps.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tm.monitoring.RoMonitor;

import netinfo.StorageInfo;

abstract class PrefsStore {

	private static SharedPreferences prefs;

	public static boolean getBoolean2(String key, boolean defaultValue) {
		return getPrefs().getBoolean(key, defaultValue);
	}

	public static int getInt2(String key, int defaultValue) {
		return getPrefs().getInt(key, defaultValue);
	}

	public static long getLong2(String key, long defaultValue) {
		return getPrefs().getLong(key, defaultValue);
	}

	public static long getInitTs() {
		return getLong2("KEY_PREF_FILE_INIT_TS", 0);
	}

	/**
	 * The first call opens the file and, if it lacks KEY_PREF_FILE_INIT_TS, stamps it with the
	 * current time, so getInitTs reports when the file was first opened; later calls return the
	 * cached instance.
	 */
	static SharedPreferences getPrefs() {
		if (prefs == null) {
			String prefsName = RoMonitor.getConfig().getLocalPrefsName();
			SharedPreferences sharedPreferences = RoMonitor.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			prefs = sharedPreferences;
			if (sharedPreferences != null && !sharedPreferences.contains("KEY_PREF_FILE_INIT_TS")) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("KEY_PREF_FILE_INIT_TS", StorageInfo.getCurrentTimeMillis());
				editor.apply();
			}
		}
		return prefs;
	}

	public static String getString3(String key) {
		return getPrefs().getString(key, null);
	}

	public static String getStringOr(String key, String defaultValue) {
		return getPrefs().getString(key, defaultValue);
	}

	public static String getDecodedString(String key, String defaultValue) {
		// When the key is absent, the default itself is run through the decoder, and when the text
		// is not valid Base64 the default is returned undecoded.
		String encodedStr = getStringOr(key, defaultValue);
		try {
			return new String(Base64.decode(encodedStr.getBytes(), Base64.NO_WRAP));
		} catch (IllegalArgumentException e) {
			RoMonitor.logException(e);
			return defaultValue;
		}
	}

	public static void putBoolean(String key, boolean value) {
		new PrefsEditor().putBoolean(key, value).apply();
	}

	public static void putInt(String key, int value) {
		new PrefsEditor().putInt(key, value).apply();
	}

	public static void putLong(String key, long value) {
		new PrefsEditor().putLong(key, value).apply();
	}

	public static void putString(String key, String value) {
		new PrefsEditor().putString(key, value).apply();
	}

	/**
	 * Any failure, such as a null value, is logged and nothing is written.
	 */
	public static void putEncodedString(String key, String value) {
		try {
			putString(key, Base64.encodeToString(value.getBytes(), Base64.NO_WRAP));
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
	}

}
