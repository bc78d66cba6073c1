/*
 * Power-related state and controls: screen and interactive state, deep and light idle, power-save
 * and battery-saver modes, location power-save mode, low-power standby, battery optimization
 * exemption, sustained performance mode, thermal status with its listeners, and wake-lock
 * creation.
 */
package platform.api;

import android.os.PowerManager;

import battery.BatteryStateEvent;

public interface PowerAccess {
    void addThermalListener(PowerManager.OnThermalStatusChangedListener onThermalStatusChangedListener);

    BatteryStateEvent getThermalStatus();

    int getLocationPowerSaveMode();

    boolean isAllowedInLowPowerStandby();

    boolean isExemptFromLowPowerStandby();

    boolean isDeviceIdle();

    boolean isIgnoringBatteryOptimizations(String str);

    boolean isInteractive();

    boolean isLightDeviceIdle();

    boolean isPowerSaveMode();

    boolean isScreenOn();

    boolean isSustainedPerformanceMode();

    PowerManager.WakeLock newWakeLock(int i, String str);

    void removeThermalListener(PowerManager.OnThermalStatusChangedListener onThermalStatusChangedListener);

    boolean isBatterySaverOn();
}
