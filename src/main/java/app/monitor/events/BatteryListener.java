/*
 * Callback that receives each battery broadcast Intent BatteryObserver forwards.
 */
package app.monitor.events;

import android.content.Intent;

public interface BatteryListener {
   void onBatteryChanged(Intent intent);
}
