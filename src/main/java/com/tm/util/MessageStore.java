/*
 * Keeps MonitorInfo entries keyed by signature, where the first entry added for a signature wins.
 * Lookups by tag return null or an empty string when the tag is absent, and the public methods
 * synchronize on the instance.
 */
package com.tm.util;

import com.tm.monitoring.MonitorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageStore {

	private Map messages = new HashMap();

	private void addIfAbsent(String tag, MonitorInfo message) {
		if (!messages.containsKey(tag)) {
			messages.put(tag, message);
		}
	}

	public synchronized MonitorInfo.Formatter2 getLevel(String tag) {
		return messages.containsKey(tag) ? ((MonitorInfo) messages.get(tag)).getEntryFormatter() : null;
	}

	public synchronized String getHeader(String tag) {
		return messages.containsKey(tag) ? ((MonitorInfo) messages.get(tag)).getLabel() : "";
	}

	public synchronized List getMessages() {
		// Returns a copy, so callers can iterate it without holding the lock.
		return new ArrayList(messages.values());
	}

	public synchronized void addMessage(MonitorInfo message) {
		if (message == null || message.getSignature() == null || message.getLabel() == null) {
			throw new NullPointerException("Supplied message must be non-null and " +
				"provide non-null tag and header!");
		}

		// A second message with the same signature is silently ignored rather than replacing the
		// first.
		addIfAbsent(message.getSignature(), message);
	}
}
