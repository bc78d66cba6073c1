/*
 * A JSON-serializable record of one auto-test task run together with a device snapshot. The task
 * constructor fills in the task type, id and creation time. applyInput then records completion,
 * end time and status and refreshes the battery, network and session uptime figures, and it can be
 * called again later to update them. serialize writes these fields and reads memory averages live
 * at that moment. The category/label constructor instead makes a placeholder that serializes as a
 * single category-to-label pair.
 */
package monitoring.events;

import com.tm.monitoring.RoMonitor;

import app.monitor.MemoryReporter;

import json.JsonBuilder;
import json.JsonSerializable;

import netinfo.NetworkUtils;
import netinfo.StorageInfo;

import app.calltask.AutoTestTask;
import app.calltask.ConditionResult;
import app.calltask.EventType;
import app.calltask.TaskStatus;

public class EventRecord implements JsonSerializable {
	private final String category;
	private final String label;
	private EventType state = EventType.UNDEFINED;
	private long startTs = 0;		// task id
	private long initTs = 0;		// creation time of the event
	private long endTs = 0;
	private boolean finished = false;
	private TaskStatus result = TaskStatus.INIT;
	private ConditionResult startConnection = ConditionResult.UNDEFINED;

	/**
	 * Initialized from state, which is still UNDEFINED at this point, so blockType stays UNDEFINED
	 * unless setBlockType is called.
	 */
	private EventType blockType = state;
	private long blockId = 0;

	private int batteryLevel = -1;
	private int batteryState = -1;
	private int batteryPlugged = -1;
	/**
	 * Sampled when the object is built, placeholders included, and refreshed by updateSystemState.
	 */
	private boolean radioOn = NetworkUtils.isNetworkConnected();

	private long appUptime = 0;
	private int appRestarts = 0;
	private int deviceRestarts = 0;
	private long tmsUptime = 0;

	/**
	 * Stays true only for records made by the category/label constructor; the task constructor
	 * clears it.
	 */
	private boolean placeholder = true;

	public EventRecord(String category, String label) {
		this.category = category;
		this.label = label;
	}

	private void writeUptimeStats(JsonBuilder json) {
		json
				.putLong("appUptime", appUptime)
				.putInt("appRestarts", appRestarts)
				.putInt("deviceRestarts", deviceRestarts)
				.putLong("tmsUptime", tmsUptime);
	}

	private void writeBatteryStats(JsonBuilder json) {
		json
				.putInt("battLev", batteryLevel)
				.putInt("battState", batteryState)
				.putInt("battPlugged", batteryPlugged);
	}

	/**
	 * Memory figures are not stored on the record; they are read from the monitor's statistics
	 * each time serialize runs.
	 */
	private void writeMemoryStats(JsonBuilder json) {
		MemoryReporter memReporter = RoMonitor.getInstance().getStatistics();
		json.putInt("memTpd", memReporter.getPrivateDirtyStats().getAverage());
		json.putInt("memTsd", memReporter.getSharedDirtyStats().getAverage());
		json.putInt("memTps", memReporter.getPssStats().getAverage());
	}

	private void updateBatteryState() {
		var batteryLevelStats = RoMonitor.getInstance().getCollector();
		batteryPlugged = batteryLevelStats.getPlugged();
		batteryLevel = batteryLevelStats.getLevel();
		batteryState = batteryLevelStats.getStatus();
	}

	/**
	 * updateAccumulatedSeconds runs before the read, so appUptime covers time up to now. If no
	 * service-state session exists, the uptime and restart counts keep their previous values,
	 * which are 0 on a fresh record.
	 */
	private void updateSystemState() {
		updateBatteryState();
		radioOn = NetworkUtils.isNetworkConnected();
		var session = RoMonitor.getServiceStateValue();
		if (session != null) {
			session.updateAccumulatedSeconds();
			appUptime = session.getAccumulatedSeconds();
			appRestarts = session.getRsCount();
			deviceRestarts = session.getDrsCount();
		}
		tmsUptime = RoMonitor.getUptimeSeconds();
	}

	@Override
	public void serialize(JsonBuilder json) {
		if (placeholder) {
			json.putString(category, label);
			return;
		}
		json.putInt("type", state.getCode())
				.putLong("id", startTs)
				.putTimestamp("initTs", initTs)
				.putTimestamp("endTs", endTs)
				.putBoolean("finished", finished)
				.putInt("result", result.getCode())
				.putInt("startCon", startConnection.getCode())
				.putInt("blockType", blockType.getCode())
				.putLong("blockId", blockId)
				.putBoolean("radioOn", radioOn);
		writeBatteryStats(json);
		writeUptimeStats(json);
		writeMemoryStats(json);
	}

	public long getInitTs() {
		return initTs;
	}

	public void setBlockId(long blockId) {
		this.blockId = blockId;
	}

	public void setBlockType(EventType blockType) {
		this.blockType = blockType;
	}

	public void applyInput(AutoTestTask task) {
		// A null task leaves the task fields unchanged but still refreshes the system snapshot.
		if (task != null) {
			finished = task.isCompleted();
			endTs = StorageInfo.getCurrentTimeMillis();
			result = task.status;
			startConnection = task.getPhase();
		}
		updateSystemState();
	}

	/**
	 * initTs is taken before applyInput sets endTs, so endTs starts at or just after initTs.
	 * applyInput is a virtual call here, so a subclass override runs before the subclass's own
	 * field initializers.
	 */
	public EventRecord(AutoTestTask task) {
		category = "";
		label = "";
		placeholder = false;
		initTs = StorageInfo.getCurrentTimeMillis();
		state = task.getType();
		startTs = task.getId();
		updateBatteryState();
		applyInput(task);
	}
}
