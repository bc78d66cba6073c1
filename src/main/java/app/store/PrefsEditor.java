/*
 * Wraps a single SharedPreferences.Editor on the shared preference file, so that several writes
 * can be chained and committed with one apply. Each put or remove checks its key first. A null or
 * empty key is not passed to the editor; it is reported through RoMonitor as a
 * NullPointerException, and the chain continues.
 */
package app.store;

import android.content.SharedPreferences;

import com.tm.monitoring.RoMonitor;

import kotlin.jvm.internal.Intrinsics;

public final class PrefsEditor {
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public PrefsEditor() {
		// Gets the preferences through PrefsStore, which opens them lazily on first use; the null
		// checks throw if that lookup returns null.
		prefs = PrefsStore.getPrefs();
		Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
		editor = prefs.edit();
		Intrinsics.checkNotNullExpressionValue(editor, "edit(...)");
	}

	private void reportNullKey(String key, Object value) {
		RoMonitor.logException(new NullPointerException("key or value have to be referenced - key: " + key + " value: " + value + " editor: " + this.editor));
	}

	/**
	 * Nothing queued by the put methods is stored until this is called; apply then writes
	 * asynchronously.
	 */
	public final void apply() {
		this.editor.apply();
	}

	public final PrefsEditor putBoolean(String key, boolean value) {
		if (key != null && key.length() > 0) {
			this.editor.putBoolean(key, value);
		} else {
			reportNullKey(key, Boolean.valueOf(value));
		}
		return this;
	}

	public final PrefsEditor putFloat(String key, float value) {
		if (key != null && key.length() > 0) {
			this.editor.putFloat(key, value);
		} else {
			reportNullKey(key, Float.valueOf(value));
		}
		return this;
	}

	public final PrefsEditor putInt(String key, int value) {
		if (key != null && key.length() > 0) {
			this.editor.putInt(key, value);
		} else {
			reportNullKey(key, Integer.valueOf(value));
		}
		return this;
	}

	public final PrefsEditor putLong(String key, long value) {
		if (key != null && key.length() > 0) {
			this.editor.putLong(key, value);
		} else {
			reportNullKey(key, Long.valueOf(value));
		}
		return this;
	}

	public final PrefsEditor putString(String key, String value) {
		if (key != null && key.length() > 0) {
			this.editor.putString(key, value);
		} else {
			reportNullKey(key, value);
		}
		return this;
	}

	public final PrefsEditor remove(String key) {
		// A placeholder object fills the value part of the report message, because remove has no
		// value of its own.
		Object empty = new Object();
		if (key != null && key.length() > 0) {
			this.editor.remove(key);
		} else {
			reportNullKey(key, empty);
		}
		return this;
	}
}
