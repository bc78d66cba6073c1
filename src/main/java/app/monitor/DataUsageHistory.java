package app.monitor;

import app.compat.ServiceRegistry;
import com.tm.monitoring.RoMonitor;
import com.tm.util.Controller;
import com.tm.util.MonitoringDatabase;

import network.NetworkTypes;
import app.store.AppPrefs;
import app.time.TimeFormatter;
import netinfo.NetworkUtils;
import netinfo.StorageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks the time spent per network type and roaming state.
 *
 */

public class DataUsageHistory implements Controller {
    // Timestamp of the latest sample
    private long lastSampleTime = 0;
    // List of readings
    List records = new ArrayList<>();
    // List of pending records
    private List pendingRecords = new ArrayList<>();
    int networkType = 0;
    boolean roaming = false;
    // Synchronization object
    private static final Object LOCK = new Object();

    /**
     * Accepts 1 to 35 days inclusive. Database failures yield an empty list rather than an
     * exception.
     */
    public static List loadHistory(int days) {
        if (days < 1 || days > 35) {
            throw new IllegalArgumentException("The number of days " +
                    "must be less than 35");
        }
        try {
            MonitoringDatabase db = RoMonitor.getConfiguration();
            if (db != null) {
                return db.loadRatDurations(days);
            }
            // Return empty list when there is no database
            return new ArrayList();
        } catch (Exception ex) {
            // Must report this exception
            RoMonitor.logException(ex);
            // Return an empty list in the event of an exception
            return new ArrayList();
        }
    }

    /**
     * Restores the last sample time and network type from preferences. The first interval after a
     * restart is therefore credited to the type in use before it.
     */
    public DataUsageHistory() {
        lastSampleTime = AppPrefs.getLastRatSsTs();
        networkType = AppPrefs.getLastRat();
        roaming = RoMonitor.getRoamingDetector()
                                .isRoaming(ServiceRegistry.getSignalProvider());
        records = loadRecentRecords();
    }

    private int currentNetworkType() {
        // Check if the cellular interface is currently active
        if (NetworkUtils.isCellularNetwork(false)) {
            // collect the current technology
            return NetworkUtils.getCurrentNetworkType()
                               .getCode();
        } else if(NetworkUtils.isWifiConnected()) {
            // WiFi-only or wifi active
            return NetworkTypes.NetworkTypeEnum.WIFI.getCode();
        } else {
            // We are unable to say for sure
            return NetworkTypes.NetworkTypeEnum.UNKNOWN.getCode();
        }
    }

    private List loadRecentRecords() {
        try {
            MonitoringDatabase db = RoMonitor.getConfiguration();
            if (db != null) {
                return db.loadRatDurations(1);
            }
            // Return empty list when there is no database
            return new ArrayList();
        } catch (Exception ex) {
            // Must report this exception
            RoMonitor.logException(ex);
            // Return an empty list in the event of an exception
            return new ArrayList();
        }
    }

    public void clearRecords() {
        synchronized (LOCK) {
            if (this.records != null) {
                this.records.clear();
            }
        }
    }

    @Override
    public void reset() {
        pendingRecords.clear();
    }

    /**
     * Keeps records from the start of yesterday onwards. Record timestamps are start-of-day
     * values, so today's and yesterday's records survive. For example, at 15:00 on day D anything
     * dated before day D-1 is removed.
     */
    void trimOldRecords() {
        synchronized (LOCK) {
            if (this.records == null) {
                return;
            }
            long now = TimeFormatter.startOfDay(StorageInfo.getCurrentTimeMillis());
            // Keep records from the previous day onwards
            long thresholdMs = now - 86400000L;
            Iterator<UsageRecord> it = this.records.iterator();
            while (it.hasNext()) {
                UsageRecord r = it.next();
                if (r.timestamp < thresholdMs) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Copies the records to be saved in the database
     */
    @Override
    public boolean isEnabled() {
        // Returns false when records is empty; nothing is then copied.
        synchronized (LOCK) {
            pendingRecords.clear();
            return pendingRecords.addAll(records);
        }
    }

    /**
     * Updates the data base
     */
    @Override
    public void setCallback(MonitoringDatabase db) {
        // Trimming runs only after a successful save, so records not yet persisted are not
        // dropped.
        if (db.saveRatDurations(pendingRecords, 35)) {
            trimOldRecords();
        }
    }

    /**
     * The elapsed time since the previous sample is credited to the type and roaming state held
     * during that interval; only then is the new state captured. The whole interval goes to the
     * day of now, even across midnight. For example, LTE from 10:00 with a sample at 10:30 adds
     * 1800000 ms to today's LTE record.
     */
    public void saveSample(boolean currentRoaming) {
        synchronized (LOCK) {
            long now = StorageInfo.getCurrentTimeMillis();
            // abs keeps the duration positive if the clock moved backwards.
            long duration = Math.abs(now - lastSampleTime);
            // Create a new instance
            UsageRecord sample = new UsageRecord();
            // Last roaming information
            sample.roaming = roaming;
            // Last network type information
            sample.networkType = networkType;
            sample.timestamp = TimeFormatter.startOfDay(now);
            sample.bytes = duration;
            // Equality ignores the duration, so one record exists per day, network type and
            // roaming combination.
            if (records.contains(sample)) {
                // Update duration
                UsageRecord r = (UsageRecord)
                        records.get(records.indexOf(sample));
                r.merge(sample);
            } else {
                // Insert new sample into the collection
                records.add(sample);
            }
            // Remember the current roaming information
            roaming = currentRoaming;
            // Let's capture the current network type
            networkType = currentNetworkType();
            AppPrefs.setLastRat(networkType);
            // Update last transition timestamp
            lastSampleTime = now;
            AppPrefs.setLastRatSsTs(lastSampleTime);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);
        synchronized (LOCK) {
            if (records != null && !records.isEmpty()) {
                for (Object o : records) {
                    UsageRecord r = (UsageRecord)o;
                    sb.append(r.toString());
                    sb.append("\r\n");
                }
            }
        }
        return sb.toString();
    }
}
