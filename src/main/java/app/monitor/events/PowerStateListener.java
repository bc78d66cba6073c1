package app.monitor.events;

import app.power.BatteryStateEvent;
import app.power.DozeState;
import app.power.PowerSaveState;

/**
 * Light and deep idle changes both arrive through onIdleModeChanged.
 */
public interface PowerStateListener {
   void onIdleModeChanged(DozeState state);

   void onPowerSaveModeChanged(PowerSaveState state);

   void onThermalStatus(BatteryStateEvent status);
}
