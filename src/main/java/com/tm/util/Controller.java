/*
 * Contract for a component that can be reset, report whether it is enabled, and be given a
 * MonitoringDatabase callback.
 */
package com.tm.util;

public interface Controller {
	public void reset();
	public boolean isEnabled();
	public void setCallback(MonitoringDatabase iCallback);
}
