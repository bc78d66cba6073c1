package logging;

import android.util.Log;

import java.util.Locale;

/**
 * The app's logging facade over android.util.Log. Messages may be format strings with arguments.
 * Callers use it statically or through {@link #INSTANCE}.
 */
public final class Logger {

	public static final Logger INSTANCE = new Logger();

	private static final String TAG = "App";

	private Logger() {
	}

	private static String format(String message, Object... args) {
		if (message == null) {
			return "null";
		}
		if (args == null || args.length == 0) {
			return message;
		}
		try {
			return String.format(Locale.US, message, args);
		} catch (RuntimeException e) {
			return message;
		}
	}

	/* ---- debug ---- */

	public static void d(String message, Object... args) {
		Log.d(TAG, format(message, args));
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void d(Throwable t, String message) {
		Log.d(TAG, message, t);
	}

	public static void debug(String message, Object... args) {
		Log.d(TAG, format(message, args));
	}

	public static void log(String message) {
		Log.i(TAG, message);
	}

	public static void logMessage(String message) {
		Log.i(TAG, message);
	}

	/* ---- warnings and errors ---- */

	public static void warn(String message, Object... args) {
		Log.w(TAG, format(message, args));
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void error(Throwable t) {
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}

	public static void logError(String message) {
		Log.e(TAG, message);
	}

	public static void logError(Throwable t, String message) {
		Log.e(TAG, message, t);
	}

	public static void exception(Throwable t, String message) {
		Log.e(TAG, message, t);
	}

	public static void logException(Throwable t) {
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}

	public static void logException(Throwable t, String message) {
		Log.e(TAG, message, t);
	}

	public static void log(Throwable t, String message) {
		Log.e(TAG, message, t);
	}

	public static void report(Throwable t) {
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}

	public static void report(Throwable t, String message) {
		Log.e(TAG, message, t);
	}

	/* ---- events ---- */

	/** Posts an app event (e.g. the init event at start-up) to the log. */
	public static void post(Object event) {
		Log.i(TAG, "event: " + event);
	}
}
