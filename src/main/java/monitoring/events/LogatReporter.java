/*
 * Registers itself with the monitor when constructed. It writes events to the Android log only
 * after setEnabled(true) has been called, and stores each serialized EventRecord in the monitor's
 * metadata under its LOGAT signature, wrapped in an object under the key "e".
 */
package monitoring.events;

import android.util.Log;

import com.tm.monitoring.MonitorInfo;
import com.tm.monitoring.RoMonitor;

import json.JsonBuilder;

import app.calltask.LogEvent;

public class LogatReporter implements MonitorInfo {

	private final RoMonitor prefs = RoMonitor.getInstance();
	private boolean enabled = false;

	public LogatReporter() {
		prefs.addTag(this);
	}

	public void logEvent(LogEvent event) {
		if (enabled) {
			Log.i("RO_APCLog", event.toString());
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void sendRecord(EventRecord record) {
		prefs.saveMetadata("LOGAT", new JsonBuilder().putSerializable("e", record).toString());
	}

	@Override
	public String getSignature() {
		return "LOGAT";
	}

	@Override
	public MonitorInfo.Formatter2 getEntryFormatter() {
		return null;
	}

	@Override
	public String getLabel() {
		return "v{6}";
	}
}
