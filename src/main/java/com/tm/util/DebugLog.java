/*
 * Logging entry points that either do nothing or return 0. logErrorOnly and logException only
 * forward to other methods here, so no call has any effect.
 */
package com.tm.util;

/**
 * Logging stubs; none of these methods write anything.
 */
public abstract class DebugLog {

	public static int logDebug(String tag, String message) {
		return 0;
	}

	public static void logErrorOnly(String tag, Exception ex) {
		logErrorDetail(tag, ex, null);
	}

	public static void logErrorDetail(String tag, Exception ex, String details) {
	}

	public static int logException(Class clazz, Exception ex) {
		return logDebug(tagFor(clazz), ex.getMessage());
	}

	public static int logError(String tag, Exception e) {
		return 0;
	}

	public static int logWarning(String tag, String msg) {
		return 0;
	}


	public static int logVerbose(String tag, String msg) {
		return 0;
	}

	/**
	 * Builds the tag "NP.GLOBAL." plus the simple class name, or "UNKNOWN" when clazz is null.
	 */
	private static String tagFor(Class clazz) {
		if (clazz != null) {
			return "NP.GLOBAL." + clazz.getSimpleName();
		} else {
			return "UNKNOWN";
		}
	}
}
