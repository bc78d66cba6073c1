package app.device;

import android.provider.Settings;

import com.tm.monitoring.RoMonitor;

/**
 * Reads global device settings.
 */
public final class DeviceSettings {

    private DeviceSettings() {
    }

    /**
     * Settings.Global.AIRPLANE_MODE_ON: 1 while airplane mode is on, 0 when it is off or unset.
     */
    public static int getAirplaneMode() {
        return Settings.Global.getInt(RoMonitor.getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
    }
}
