package battery;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * Builds BatteryInfo readings.
 */
public final class BatteryInfoProvider {

    private BatteryInfoProvider() {
    }

    /**
     * A reading with nothing known: level, status, plug type, voltage, temperature and display
     * are -1, the states UNKNOWN.
     */
    public static BatteryInfo empty() {
        return new BatteryInfo(0L, -1, -1, -1, -1, -1, -1, DozeState.UNKNOWN, PowerSaveState.UNKNOWN, BatteryOptimization.UNKNOWN);
    }

    /**
     * A reading from a BATTERY_CHANGED intent. The level is scaled to percent when the intent
     * gives a scale.
     */
    public static BatteryInfo fromIntent(long timestamp, Intent intent, int display, DozeState dozeState,
                                         PowerSaveState powerSaveState, BatteryOptimization batteryOptimization) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            level = level * 100 / scale;
        }
        return new BatteryInfo(timestamp, level,
                intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1),
                intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1),
                intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1),
                intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1),
                display, dozeState, powerSaveState, batteryOptimization);
    }
}
