/*
 * Forwards battery-changed broadcasts to BatteryListener instances while any are attached. The
 * first added listener registers a receiver for that one action through ReceiverObserver, and the
 * last removed one unregisters it. Each matching intent goes unchanged to every listener in a
 * copied list.
 */
package app.monitor.events;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Iterator;

import com.tm.monitoring.RoMonitor;

public class BatteryObserver extends ReceiverObserver {

   private synchronized void dispatchBatteryIntent(Intent intent) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         BatteryListener listener = (BatteryListener)iterator.next();
         listener.onBatteryChanged(intent);
      }

   }

   public void onFirstListenerAdded() {
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.BATTERY_CHANGED");
      this.registerReceiver(filter);
   }

   public void onLastListenerRemoved() {
      this.unregisterReceiver();
   }

   public void handleIntent(Context context, Intent intent) {
      if (intent != null) {
         try {
            // A null action throws here, and the catch logs it so the receiver does not crash.
            if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
               this.dispatchBatteryIntent(intent);
            }
         } catch (Exception e) {
            RoMonitor.logException(e);
         }

      }
   }

   BatteryObserver(Context context) {
      super(context);
   }
}
