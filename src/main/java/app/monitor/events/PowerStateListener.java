/*
 * Receives Doze mode, battery-saver mode and thermal status changes from PowerSaveObserver.
 */
package app.monitor.events;

import battery.BatteryStateEvent;
import battery.DozeState;
import battery.PowerSaveState;

public interface PowerStateListener {
   void onIdleModeChanged(DozeState state);

   void onPowerSaveModeChanged(PowerSaveState state);

   void onThermalStatus(BatteryStateEvent status);
}
