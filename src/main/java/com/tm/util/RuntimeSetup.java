package com.tm.util;

import android.os.Process;

/**
 * Process settings for the monitoring session, applied by the session on its own thread when it is
 * created.
 */
public final class RuntimeSetup {

	private RuntimeSetup() {
	}

	/**
	 * Runs the calling (monitoring) thread at background priority, so the SDK's periodic work
	 * yields to the app's foreground threads.
	 */
	public static void init() {
		try {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		} catch (Exception e) {
			DebugLog.logError("RO.Monitor", e);
		}
	}
}
