package traffic;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.monitor.TrafficCounters;
import com.tm.util.MonitoringDatabase;
import json.JsonBuilder;
import platform.api.PackageStateAccess;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The traffic series of one uid (an app, the total traffic or a tethering kind), as a list of
 * TrafficRecords, one per stretch of time on one link (mobile or Wi-Fi).
 * <p>
 * The fixed entries (total, tethering) are fed with byte deltas and a label naming what is
 * counted. Per-uid updates come without a label and carry the uid's running byte counts; the
 * growth since the previous update is counted.
 */
public class UidTraffic {

	/** Returned by update when a new record was started (the link changed). */
	static final int FLAG_NEW_RECORD = 1;

	private int uid;
	private String packageName;
	private String applicationName;

	public boolean hidden;
	public boolean remapped;
	public boolean flagOne;
	public boolean flagTwo;
	public boolean flagFour;
	public boolean flagFive;

	private final List<TrafficRecord> records = new ArrayList<>();
	/** Bytes counted since the last reset, by link. */
	private final TrafficCounters counters = new TrafficCounters();

	/** Last running counts seen by update; -1 until the first one. */
	private long lastRx = -1L;
	private long lastTx = -1L;

	public UidTraffic() {
		this(-1);
	}

	public UidTraffic(int uid) {
		this.uid = uid;
	}

	public UidTraffic(int uid, String applicationName) {
		this(uid);
		this.applicationName = applicationName;
	}

	/** Copy with copies of the records. */
	public UidTraffic(UidTraffic other) {
		this.uid = other.uid;
		this.packageName = other.packageName;
		this.applicationName = other.applicationName;
		this.hidden = other.hidden;
		this.remapped = other.remapped;
		this.flagOne = other.flagOne;
		this.flagTwo = other.flagTwo;
		this.flagFour = other.flagFour;
		this.flagFive = other.flagFive;
		for (TrafficRecord record : other.records) {
			this.records.add(record.copy());
		}
		this.counters.copyFrom(other.counters);
		this.lastRx = other.lastRx;
		this.lastTx = other.lastTx;
	}

	/** Forgets the running-count baseline; the next unlabelled update only sets it. */
	public void initialize() {
		lastRx = -1L;
		lastTx = -1L;
	}

	/**
	 * Counts traffic up to time on the given link. A new record is started when there is none,
	 * when the link differs from the last record's or when the last record was already assigned
	 * (connected); the FLAG_NEW_RECORD bit is then added to the returned flags.
	 *
	 * @param rx    received bytes: a delta when label is set, else the uid's running count
	 * @param tx    sent bytes, as rx
	 * @param flags flags of the caller's pass, returned with FLAG_NEW_RECORD added as needed
	 * @param label what is counted (total or tethering traffic), null for a uid's running counts
	 */
	public int update(long time, boolean mobile, long rx, long tx, boolean roaming, int flags, String label) {
		long deltaRx;
		long deltaTx;
		if (label == null) {
			// The first value, or a count that went backwards, only sets the baseline.
			if (lastRx < 0 || lastTx < 0 || rx < lastRx || tx < lastTx) {
				deltaRx = 0L;
				deltaTx = 0L;
			} else {
				deltaRx = rx - lastRx;
				deltaTx = tx - lastTx;
			}
			lastRx = rx;
			lastTx = tx;
		} else {
			deltaRx = Math.max(rx, 0L);
			deltaTx = Math.max(tx, 0L);
		}
		TrafficRecord last = getLastRecord();
		if (last == null || last.mobile != mobile || last.isConnected()) {
			last = new TrafficRecord(time, time, time, mobile, !mobile);
			records.add(last);
			flags |= FLAG_NEW_RECORD;
		}
		last.rxBytes += deltaRx;
		last.txBytes += deltaTx;
		last.firstSeen = time;
		last.windowEnd = time;
		last.roaming |= roaming;
		if (mobile) {
			counters.mobileRx += deltaRx;
			counters.mobileTx += deltaTx;
		} else {
			counters.wifiRx += deltaRx;
			counters.wifiTx += deltaTx;
		}
		return flags;
	}

	public TrafficRecord getLastRecord() {
		return records.isEmpty() ? null : records.get(records.size() - 1);
	}

	public void addRecord(TrafficRecord record) {
		records.add(record);
	}

	/** The live list of records. */
	public List getRecords() {
		return records;
	}

	/** Bytes counted since the last reset. */
	public TrafficCounters getCounters() {
		return counters;
	}

	/** Drops the counted bytes; the records and the running-count baseline stay. */
	public void reset() {
		counters.mobileRx = 0L;
		counters.mobileTx = 0L;
		counters.wifiRx = 0L;
		counters.wifiTx = 0L;
	}

	public boolean hasData() {
		return !records.isEmpty();
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setNames(String packageName, String applicationName) {
		this.packageName = packageName;
		this.applicationName = applicationName;
	}

	/** 1 for the total traffic, 2 for a hidden entry, 0 otherwise. */
	public int getType() {
		if (uid == 1) {
			return 1;
		}
		return hidden ? 2 : 0;
	}

	/* ---- totals ---- */

	/** Records of the current local day. */
	public UsageTotals getDailyTotals() {
		UsageTotals totals = new UsageTotals(uid, false, false);
		Calendar now = new GregorianCalendar();
		now.setTimeInMillis(netinfo.StorageInfo.getCurrentTimeMillis());
		GregorianCalendar cal = new GregorianCalendar();
		for (TrafficRecord record : records) {
			record.timestampCalendar(cal);
			if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
				totals.addRecord(record);
			}
		}
		return totals;
	}

	/** Records of the current billing cycle, which starts on cycleDay of the month. */
	public UsageTotals getMonthlyTotals(int cycleDay) {
		UsageTotals totals = new UsageTotals(uid, false, false);
		Calendar a = new GregorianCalendar();
		Calendar b = new GregorianCalendar();
		for (TrafficRecord record : records) {
			if (record.isSameCycle(cycleDay, a, b)) {
				totals.addRecord(record);
			}
		}
		return totals;
	}

	/** Records that start within [startTime, endTime]. */
	public UsageTotals getUsageBetween(long startTime, long endTime) {
		UsageTotals totals = new UsageTotals(uid, false, false);
		for (TrafficRecord record : records) {
			if (record.timestamp >= startTime && record.timestamp <= endTime) {
				totals.addRecord(record);
			}
		}
		return totals;
	}

	/** Mobile and Wi-Fi bytes of the records on the local day of date. */
	public TrafficCounters getUsage(Calendar date) {
		TrafficCounters usage = new TrafficCounters();
		GregorianCalendar cal = new GregorianCalendar();
		for (TrafficRecord record : records) {
			record.timestampCalendar(cal);
			if (cal.get(Calendar.YEAR) == date.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
				if (record.mobile) {
					usage.mobileRx += record.getRxBytes();
					usage.mobileTx += record.getTxBytes();
				} else {
					usage.wifiRx += record.getRxBytes();
					usage.wifiTx += record.getTxBytes();
				}
			}
		}
		return usage;
	}

	/**
	 * Appends {@code u{uid{..}pkg{..}mr{..}mt{..}wr{..}wt{..}}} with the totals of the current
	 * billing cycle; nothing for an entry without records.
	 */
	public void appendTo(StringBuilder sb, int cycleDay, PackageStateAccess pm) {
		if (!hasData()) {
			return;
		}
		String name = packageName;
		if (name == null && pm != null && uid >= 12) {
			name = pm.getPackageNameForUid(uid);
		}
		if (name == null) {
			name = applicationName;
		}
		UsageTotals totals = getMonthlyTotals(cycleDay);
		JsonBuilder entry = new JsonBuilder()
				.putInt("uid", uid)
				.putString("pkg", name)
				.putLong("mr", totals.getMobileRx())
				.putLong("mt", totals.getMobileTx())
				.putLong("wr", totals.getWifiRx())
				.putLong("wt", totals.getWifiTx());
		sb.append(new JsonBuilder().putObject("u", entry));
	}

	/* ---- persistence ---- */

	/**
	 * Reads trace id from the database: names, flags and uid from the Trace row, then the uid's
	 * TraceEntries in start order.
	 *
	 * @return the uid, -1 when the trace could not be read
	 */
	public int load(MonitoringDatabase db, int id) {
		int loadedUid = db.loadTaskState(this, id);
		if (loadedUid < 0) {
			return loadedUid;
		}
		this.uid = loadedUid;
		records.clear();
		Cursor cursor = db.query("TraceEntries",
				new String[] {"start", "stop", "startrxbytes", "stoprxbytes", "starttxbytes", "stoptxbytes", "type", "usagetime", "transfercounter", "lasttransfer"},
				"uid = ?", new String[] {Integer.toString(loadedUid)}, null, null, "start", null);
		try {
			while (cursor.moveToNext()) {
				records.add(new TrafficRecord(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3),
						cursor.getLong(4), cursor.getLong(5), cursor.getInt(6), cursor.getLong(7), cursor.getInt(8),
						"true".equalsIgnoreCase(cursor.getString(9)) || "1".equals(cursor.getString(9))));
			}
		} finally {
			cursor.close();
		}
		return loadedUid;
	}

	/** Writes the Trace row and one TraceEntries row per record (the inverse of load). */
	public void save(MonitoringDatabase db) {
		db.insertConnectTest(uid, packageName != null ? packageName : "", applicationName != null ? applicationName : "",
				flagOne, flagTwo, flagFour, flagFive);
		SQLiteStatement statement = db.insertTraceEntryStatement;
		for (TrafficRecord record : records) {
			statement.clearBindings();
			statement.bindLong(1, uid);
			statement.bindLong(2, record.timestamp);
			statement.bindLong(3, record.firstSeen);
			statement.bindLong(4, record.rxBytes);
			statement.bindLong(5, record.lastSeen);
			statement.bindLong(6, record.txBytes);
			statement.bindLong(7, record.windowEnd);
			statement.bindLong(8, record.getState());
			statement.bindLong(9, record.packetCount);
			statement.bindLong(10, record.sessions);
			statement.bindString(11, Boolean.toString(record.roaming));
			statement.executeInsert();
		}
	}
}
