package com.tm.util;

import android.util.Base64;

import com.tm.monitoring.RoMonitor;

/**
 * Represents a message stored in the shared data buffer.
 */
public class StoredMessage {

	/**
	 * Reporting mode of the contained data.
	 */
	public static enum SendMode {

		/**
		 * The data is sent with the next report only.
		 */
		ONLY_ONCE,

		/**
		 * The data is resent to each report.
		 */
		TO_EACH_MESSAGE;
	}

	/**
	 * Persistence mode of the stored data.
	 */
	public enum Persistence {

		/**
		 * Not persisted in case of an app shutdown.
		 */
		NON_PERSISTENT,

		/**
		 * Persisted as a file in case of an app shutdown.
		 */
		PERSISTENT;
	}

	/**
	 * The tag to use for this monitoring entry.
	 */
	public String tag = "";

	/**
	 * The data to report.
	 */
	public String payload = "";

	/**
	 * Reporting mode of the stored data.
	 */
	public SendMode sendMode = SendMode.ONLY_ONCE;

	/**
	 * Persistence mode of the stored data.
	 */
	public Persistence persistence = Persistence.NON_PERSISTENT;

	/**
	 * Counts characters, not bytes. SharedMessageBuffer charges this against its capacity.
	 */
	public int size() {
		return tag.length() + payload.length();
	}

	/**
	 * Re-adding replaces any buffered entry with the same tag. Nothing is stored when there is no
	 * buffer or it is disabled.
	 */
	public void markNonPersistent() {
		persistence = Persistence.NON_PERSISTENT;
		SharedMessageBuffer store = RoMonitor.getInstance().getLogBuffer();
		if (store != null) {
			store.add(this);
		}
	}

	public void markPersistent() {
		persistence = Persistence.PERSISTENT;
		SharedMessageBuffer store = RoMonitor.getInstance().getLogBuffer();
		if (store != null) {
			store.add(this);
		}
	}

	/**
	 * Tag "t" with payload "ab" gives "t{YWI=}". Base64 never contains braces, so a payload cannot
	 * close the block.
	 */
	public String serialize() {
		// The payload is Base64-encoded inside braces after the tag
		String mappedPayload = Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP);
		String serialized = tag + "{" + mappedPayload + "}";
		return serialized;
	}
}
