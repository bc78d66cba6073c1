package battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tm.monitoring.RoMonitor;
import com.tm.util.Controller;
import com.tm.util.MonitoringDatabase;

import java.util.TreeMap;

import app.compat.ServiceRegistry;
import netinfo.StorageInfo;
import platform.api.PowerAccess;

/**
 * Keeps the battery readings taken from BATTERY_CHANGED broadcasts and stores them in the Battery
 * table. A reading is kept when level, status, plug type or display state changed since the last
 * one.
 */
public class BatteryMonitor implements Controller {

    /**
     * Rows older than this many days are removed when readings are saved.
     */
    private static final int KEEP_DAYS = 35;

    private final Object lock = new Object();
    /** Readings not yet saved, by timestamp. */
    private final TreeMap records = new TreeMap();
    /** Copy taken by isEnabled and saved by setCallback. */
    private final TreeMap pendingRecords = new TreeMap();
    private BatteryInfo current = createDefault();

    /**
     * A reading with nothing known, used while battery monitoring is off.
     */
    public static BatteryInfo createDefault() {
        return BatteryInfoProvider.empty();
    }

    /**
     * The latest reading.
     */
    public BatteryInfo getBatteryInfo() {
        return current;
    }

    /**
     * Takes a reading when the screen comes on, so the display change is recorded.
     */
    public void startTracking() {
        readStickyBattery();
    }

    /**
     * Takes a reading when the screen goes off, so the display change is recorded.
     */
    public void stopTracking() {
        readStickyBattery();
    }

    /**
     * Takes a reading from the sticky BATTERY_CHANGED broadcast.
     */
    private void readStickyBattery() {
        try {
            Context context = RoMonitor.getContext();
            Intent sticky = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (sticky != null) {
                onBatteryChanged(sticky);
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    public void onBatteryChanged(Intent intent) {
        if (intent == null) {
            return;
        }
        BatteryInfo info = BatteryInfoProvider.fromIntent(StorageInfo.getCurrentTimeMillis(), intent, readDisplay(),
                readDozeState(), readPowerSaveState(), readBatteryOptimization());
        synchronized (lock) {
            BatteryInfo last = current;
            current = info;
            if (last.getLevel() != info.getLevel() || last.getStatus() != info.getStatus()
                    || last.getPlugged() != info.getPlugged() || last.getDisplay() != info.getDisplay()) {
                records.put(info.getTimestamp(), info);
            }
        }
    }

    private static int readDisplay() {
        try {
            return ServiceRegistry.getSimInfoProvider().isInteractive() ? 1 : 0;
        } catch (Exception e) {
            RoMonitor.logException(e);
            return -1;
        }
    }

    private static DozeState readDozeState() {
        try {
            return ServiceRegistry.getSimInfoProvider().isDeviceIdle() ? DozeState.ACTIVE : DozeState.INACTIVE;
        } catch (Exception e) {
            RoMonitor.logException(e);
            return DozeState.UNKNOWN;
        }
    }

    private static PowerSaveState readPowerSaveState() {
        try {
            return ServiceRegistry.getSimInfoProvider().isPowerSaveMode() ? PowerSaveState.ACTIVE : PowerSaveState.INACTIVE;
        } catch (Exception e) {
            RoMonitor.logException(e);
            return PowerSaveState.UNKNOWN;
        }
    }

    private static BatteryOptimization readBatteryOptimization() {
        try {
            PowerAccess power = ServiceRegistry.getSimInfoProvider();
            return power.isIgnoringBatteryOptimizations(RoMonitor.getContext().getPackageName())
                    ? BatteryOptimization.NOT_OPTIMIZED : BatteryOptimization.OPTIMIZED;
        } catch (Exception e) {
            RoMonitor.logException(e);
            return BatteryOptimization.UNKNOWN;
        }
    }

    /**
     * Drops the readings not yet saved.
     */
    @Override
    public void reset() {
        synchronized (lock) {
            records.clear();
            pendingRecords.clear();
        }
    }

    /**
     * Copies the readings to be saved; false when there are none.
     */
    @Override
    public boolean isEnabled() {
        synchronized (lock) {
            pendingRecords.clear();
            pendingRecords.putAll(records);
            return !pendingRecords.isEmpty();
        }
    }

    /**
     * Saves the copied readings. Saved readings are removed, so each is written once.
     */
    @Override
    public void setCallback(MonitoringDatabase db) {
        TreeMap toSave;
        synchronized (lock) {
            toSave = new TreeMap(pendingRecords);
        }
        if (db.saveBatteryStats(toSave, KEEP_DAYS)) {
            synchronized (lock) {
                for (Object ts : toSave.keySet()) {
                    records.remove(ts);
                }
            }
        }
    }
}
