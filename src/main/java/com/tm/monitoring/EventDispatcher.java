package com.tm.monitoring;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands a version change (previous code, current code) to every registered listener.
 */
public final class EventDispatcher {

	private final List<IntPairListener> listeners = new CopyOnWriteArrayList<>();

	public void addListener(IntPairListener listener) {
		listeners.add(listener);
	}

	public void notifyVersionUpdate(int previousVersion, int currentVersion) {
		for (IntPairListener listener : listeners) {
			listener.onIntPairUpdate(previousVersion, currentVersion);
		}
	}
}
