/*
 * Turns device events into short bracketed text records and hands them to the monitor under
 * signature "J". The constructor registers it as power, signal and radio listener. It writes a
 * record on each doze, power-save or radio-tech change, at most one cell record per 15 minutes of
 * signal changes, one per accepted handler message, and one per battery change between
 * startBandwidthSample and closeBandwidthSample. When the journey cellular mobility permission is
 * on, it also keeps a time-ordered map of signal times to cell hash codes, guarded by lock, which
 * flushIfDue and flushNow trim and pass to MobilityClusters.
 */
package app.monitor;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.compat.ServiceRegistry;
import app.monitor.events.PowerStateListener;
import app.monitor.events.RadioTechListener;
import app.monitor.events.SignalListener;
import app.roaming.RoamingDetector.RoamingState;
import app.scheduling.Schedulers;

import app.cellinfo.CellIdentityWrapper;

import com.tm.monitoring.MonitorInfo;
import com.tm.monitoring.RoMonitor;
import com.tm.util.CellSnapshot;

import app.time.TimeFormatter;

import location.JobScheduler2;
import location.MobilityClusters;

import netinfo.NetworkUtils;
import netinfo.StorageInfo;

import battery.BatteryStateEvent;
import battery.DozeState;
import battery.PowerSaveState;

import platform.api.TelephonyAccess;

import app.cellsignal.CellSignalInfo;

import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class NetworkEventReporter implements MonitorInfo, Handler.Callback, SignalListener, PowerStateListener, RadioTechListener {
    /**
     * The only message what value handleMessage accepts; also handed to the scheduler in
     * startBandwidthSample.
     */
    private final int MSG_ID = 2;

    /**
     * Elapsed-realtime millis of the last scheduling in startBandwidthSample; zero lets the first
     * call through.
     */
    private long lastSendTime = 0;

    private class TimestampedValue {

        private long timestamp;
        private int value;

        public TimestampedValue(long timestamp, int value) {
            this.timestamp = timestamp;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    private final Handler handler = new Handler(this);

    private long lastEventTime = 0;
    private long lastFlushTime = 0;

    /**
     * One minute: minimum gap between schedulings in startBandwidthSample.
     */
    private final long minIntervalMs = 60_000;
    /**
     * Fifteen minutes: minimum gap between cell records from signal changes.
     */
    private final long sampleIntervalMs = 15 * 60_000;
    /**
     * Two hours: minimum gap between flushes in flushIfDue.
     */
    private final long flushIntervalMs = 120  * 60 * 1000;
    /**
     * Thirty minutes: entries older than now minus this are dropped from the live map on each
     * flush.
     */
    private final long cleanupWindowMs = 30 * 60 * 1000;
    private long lastSampleTime = 0;

    private final TelephonyAccess config = ServiceRegistry.getSignalProvider();

    /**
     * Stays null unless the permission check in the constructor passes; every use first checks for
     * null. Keys are wall-clock millis, values cell hash codes.
     */
    private TreeMap eventsByTime = null;
    /**
     * The size check runs before taking lock, so the limit is checked against a size read outside
     * the lock.
     */
    private final int maxEntries = 1000;
    private final Object lock = new Object();

    /**
     * Open battery sample: elapsed-realtime timestamp and battery level, or null when none is
     * open.
     */
    private NetworkEventReporter.TimestampedValue pendingSample = null;

    private final RoMonitor monitor;

    private JobScheduler2 scheduler;

    public NetworkEventReporter(JobScheduler2 scheduler, RoMonitor armageddon) {
        monitor = armageddon;
        this.scheduler = scheduler;
        // Starts the flush clock now, so the first flushIfDue flush comes at least two hours after
        // construction.
        lastFlushTime = StorageInfo.getCurrentTimeMillis();
        if (RoMonitor.getPermissions().isJourneyCellularMobility()) {
            eventsByTime = new TreeMap();
        }
        armageddon.getActivityMonitor().addPowerListener(this);
        armageddon.getActivityMonitor().addSignalListener(this);
        armageddon.getActivityMonitor().addRadioListener(this);
        armageddon.addTag(this);
    }

    private void appendBandwidthDelta(StringBuilder sb, NetworkEventReporter.TimestampedValue t1, NetworkEventReporter.TimestampedValue t2) {
        if (t1 != null && t2 != null) {
            // Seconds between the samples, rounded and written in hex: 90,500 ms gives 90.5,
            // rounded to 91, written "5b", so levels 80 then 78 yield "bi2{5b|80|78}".
            long d = Math.round((t2.getTimestamp() - t1.getTimestamp()) / 1000.);

            sb.append("bi2{");
            sb.append(Long.toHexString(d));
            sb.append("|");

            sb.append(t1.getValue());
            sb.append("|");
            sb.append(t2.getValue());
            sb.append("}");
        }
    }

    /**
     * A null cell leaves the builder unchanged; otherwise a CellSnapshot of the cell, taken with
     * the current SIM data state, is written inside "c{|...}".
     */
    private StringBuilder appendCellInfo(CellIdentityWrapper cellInfo, StringBuilder sb) {
        if (cellInfo == null) {
            return sb;
        }

        sb.append("c{|");
        CellSnapshot cs = new CellSnapshot();
        cs.update(cellInfo, NetworkUtils.isSimDataEnabled());
        sb.append(cs.toString());
        sb.append("}");

        return sb;
    }

    /**
     * Codes used here: 6 for signal cell records, 5 for handler messages, 1 for battery changes. A
     * null builder is passed back as null.
     */
    private StringBuilder appendTimeAndCode(StringBuilder sb, int code, long ts) {
        if (sb == null) {
            return null;
        }

        sb.append("t{");
        sb.append(TimeFormatter.format(ts));
        sb.append("|");
        sb.append(code);
        sb.append("}");

        return sb;
    }

    private void sendReport(StringBuilder sb) {
        if (monitor != null) {
            monitor.saveMetadata(getSignature(), sb.toString());
        }
    }

    /**
     * Shared tail of doze and power-save records: current time, battery level and network type
     * name.
     */
    private void appendCommonState(StringBuilder out) {
        out.append("t{");
        out.append(TimeFormatter.format(StorageInfo.getCurrentTimeMillis()));
        out.append("}");

        out.append("bi{");
        out.append(getBatteryLevel());
        out.append("}");


        out.append("nwt{");
        out.append(NetworkUtils.getCurrentNetworkType().getName());
        out.append("}");
    }

    private int getBatteryLevel() {
        return monitor.getCollector().getLevel();
    }

    /**
     * Copies the live map under lock and removes from the live map every key older than now minus
     * thirty minutes. The returned copy still holds those old entries: with entries at 9:20 and
     * 9:45 and now at 10:00, both are returned and only 9:20 leaves the live map. Callers must
     * check eventsByTime for null first.
     */
    private TreeMap removeOldEntries(long now) {
        TreeMap sending;
        synchronized (lock) {
            sending = (TreeMap) eventsByTime.clone();

            if (sending != null) {
                SortedMap older = sending.headMap((now - cleanupWindowMs));
                if (older != null) {
                    Set ss = older.keySet();
                    for (Long l : (Set<Long>) ss) {
                        if(eventsByTime.containsKey(l)) {
                            eventsByTime.remove(l);
                        }
                    }
                }
            }
        }
        return sending;

    }

    /**
     * Reads only the copy, so it can run off the calling thread while new events go into the live
     * map.
     */
    private void persistEvents(TreeMap sending) {
        MobilityClusters saving = new MobilityClusters(getSignature());
        saving.reportMobility(sending);
    }

    @Override
    public void onSignalStrengthChanged(CellIdentityWrapper cell, int signalDbm) {
        try {
            if ((monitor != null) && (cell != null)) {
                long now = StorageInfo.getCurrentTimeMillis();
                // lastSampleTime starts at zero, so the first signal change always writes a
                // record.
                if (now - lastSampleTime > sampleIntervalMs) {
                    lastSampleTime = now;

                    StringBuilder sb = appendTimeAndCode(new StringBuilder(), 6, StorageInfo.getCurrentTimeMillis());

                    appendCellInfo(cell, sb);

                    if (sb != null) {
                        sendReport(sb);
                    }
                }

                // The map is fed and the flush checked on every signal change, not only on the
                // fifteen-minute ones.
                if (eventsByTime != null) {
                    if (eventsByTime.size() <= maxEntries) {
                        synchronized (lock) {
                            eventsByTime.put(StorageInfo.getCurrentTimeMillis(), cell.hashCode());
                        }
                    }
                    flushIfDue();
                }
            }
        } catch (Exception ex) {
            RoMonitor.logException(ex);
        }
    }

    @Override
    public void onCellInfoChanged(CellSignalInfo cell, int signalDbm) {
    }

    @Override
    public void onThermalStatus(BatteryStateEvent status) {
    }

    /**
     * Writes the doze state ordinal followed by the common state inside "doz{...}".
     */
    @Override
    public void onIdleModeChanged(DozeState status) {
        StringBuilder sb = new StringBuilder();
        sb.append("doz{");
        sb.append("st{");
        sb.append(status.ordinal());
        sb.append("}");
        appendCommonState(sb);
        sb.append("}");

        sendReport(sb);
    }

    @Override
    public String getLabel() {
        return "v{1}";
    }

    @Override
    public String getSignature() {
        return "J";
    }

    @Override
    public void onRadioTechChanged(RoamingState rt) {
        reportResourceState(rt);
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // A non-String obj makes the cast throw; the catch below logs it.
            if (msg.what == MSG_ID && msg.obj != null && !TextUtils.isEmpty((String) msg.obj)) {
                StringBuilder sb = appendTimeAndCode(new StringBuilder(), 5, StorageInfo.getCurrentTimeMillis());
                sb.append(msg.obj);
                sendReport(sb);
            }
        } catch(Exception ex) {
            RoMonitor.logException(ex);
        }
        // Returning false leaves the message unconsumed, so the Handler's own handleMessage also
        // runs.
        return false;
    }

    @Override
    public MonitorInfo.Formatter2 getEntryFormatter() {
        return null;
    }

    /**
     * Writes roaming value and network type, plus cell data only when a signal provider exists and
     * a session record is returned for it.
     */
    public void reportResourceState(RoamingState rs) {
        StringBuilder sb = new StringBuilder(1024);
        sb.append("rsc{");
        sb.append("t{");
        sb.append(TimeFormatter.format(StorageInfo.getCurrentTimeMillis()));
        sb.append("}");
        sb.append("roa{");
        sb.append(rs.getValue());
        sb.append("}");
        sb.append("nwt{");
        sb.append(NetworkUtils.getCurrentNetworkType().getName());
        sb.append("}");

        if (config != null) {
            CellIdentityWrapper cellInfo = RoMonitor.getSessionRecord(config);
            if (cellInfo != null) {
                appendCellInfo(cellInfo, sb);
            }
        }

        sb.append("}");

        sendReport(sb);
    }

    @Override
    public void onPowerSaveModeChanged(PowerSaveState status) {
        // Same layout as the doze record, inside "psm{...}".
        StringBuilder sb = new StringBuilder();
        sb.append("psm{");
        sb.append("st{");
        sb.append(status.ordinal());
        sb.append("}");
        appendCommonState(sb);
        sb.append("}");

        sendReport(sb);
    }

    /**
     * At most one flush per two hours; the trimmed copy is persisted on the computation scheduler
     * rather than the caller's thread.
     */
    public void flushIfDue() {
        TreeMap sending;
        if (eventsByTime == null) {
            return;
        }

        long now = StorageInfo.getCurrentTimeMillis();
        if (now - lastFlushTime > flushIntervalMs) {
            lastFlushTime = now;
            sending = removeOldEntries(now);
            if (sending != null) {
                Schedulers.computationScheduler().submit(() -> persistEvents(sending));
            }
        }
    }

    /**
     * Flushes whatever the interval, persists on the caller's thread and restarts the two-hour
     * clock.
     */
    public void flushNow() {
        if (eventsByTime == null) {
            return;
        }

        long now = StorageInfo.getCurrentTimeMillis();
        lastFlushTime = now;
        TreeMap sending = removeOldEntries(now);

        MobilityClusters saving = new MobilityClusters(getSignature());
        saving.reportMobility(sending);
    }

    /**
     * Writes a record only if the battery level differs from the open sample's, then always closes
     * the sample. With no open sample nothing happens.
     */
    public void closeBandwidthSample() {
        long ts = StorageInfo.getElapsedRealtime();
        int bl = getBatteryLevel();

        if (pendingSample == null) {
            return;
        }

        if (Math.abs(pendingSample.getValue() - bl) > 0) {
            StringBuilder sb = appendTimeAndCode(new StringBuilder(), 1, StorageInfo.getCurrentTimeMillis());

            NetworkEventReporter.TimestampedValue curr = new NetworkEventReporter.TimestampedValue(ts, bl);
            appendBandwidthDelta(sb, pendingSample, curr);

            if (sb != null) {
                sendReport(sb);
            }
        }

        pendingSample = null;
    }

    public void startBandwidthSample() {
        long ts = StorageInfo.getElapsedRealtime();

        // Calls toggle: a second start without a close discards the open sample instead of
        // starting a new one.
        if (pendingSample == null) {
            pendingSample = new NetworkEventReporter.TimestampedValue(ts, getBatteryLevel());
        } else {
            pendingSample = null;
        }

        // At most once a minute, a message is scheduled under this class name and that name is
        // then cancelled, in this order.
        if (Math.abs(ts - lastSendTime) > minIntervalMs) {
            lastSendTime = ts;
            scheduler.schedule(NetworkEventReporter.class.getName(), handler, MSG_ID);
            scheduler.cancel(NetworkEventReporter.class.getName());
        }
    }
}
