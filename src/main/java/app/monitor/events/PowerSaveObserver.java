/*
 * Reports Doze, light Doze, battery-saver and thermal status changes to PowerStateListener
 * instances. The first listener registers a receiver for the three power broadcasts and, from API
 * 29, a thermal status listener on the PowerAccess; the last listener removes both. Each broadcast
 * is matched to its action. The current state is then read again from PowerAccess, turned into an
 * ACTIVE or INACTIVE value, and sent to every listener in a copied list.
 */
package app.monitor.events;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import java.util.Iterator;

import app.compat.ServiceRegistry;
import battery.BatteryStateEvent;
import battery.DozeState;
import battery.PowerSaveState;
import com.tm.monitoring.RoMonitor;
import platform.api.PowerAccess;

public class PowerSaveObserver extends ReceiverObserver {

   /**
    * handleIntent compares incoming intents against these three action strings, so they must match
    * the filter built in onFirstListenerAdded.
    */
   private final String deviceIdleAction = "android.os.action.DEVICE_IDLE_MODE_CHANGED";
   private final String lightIdleAction;
   private final String powerSaveAction;
   /**
    * Holds the instance added to PowerAccess so onLastListenerRemoved can remove that same one.
    */
   private PowerManager.OnThermalStatusChangedListener thermalListener;
   /**
    * Taken from ServiceRegistry.getSimInfoProvider in the constructor; each state check skips its
    * work when this is null.
    */
   private PowerAccess powerState;


   protected void notifyIdleMode(DozeState idleMode) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PowerStateListener listener = (PowerStateListener)iterator.next();
         listener.onIdleModeChanged(idleMode);
      }

   }

   protected void notifyPowerSaveMode(PowerSaveState mode) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PowerStateListener listener = (PowerStateListener)iterator.next();
         listener.onPowerSaveModeChanged(mode);
      }

   }

   public void onFirstListenerAdded() {
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
      filter.addAction("android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED");
      filter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
      this.registerReceiver(filter);
      if (Build.VERSION.SDK_INT >= 29) {
         // The anonymous listener calls back into this observer, which maps the raw status code
         // through BatteryStateEvent.fromCode.
         final PowerSaveObserver observer = this;
         this.thermalListener = new PowerManager.OnThermalStatusChangedListener() {
            public final void onThermalStatusChanged(int status) {
               observer.onThermalStatusChanged(status);
            }
         };
         this.powerState.addThermalListener(this.thermalListener);
      }

   }

   public void onLastListenerRemoved() {
      this.unregisterReceiver();
      if (Build.VERSION.SDK_INT >= 29 && this.thermalListener != null) {
         this.powerState.removeThermalListener(this.thermalListener);
      }

   }

   public void handleIntent(Context context, Intent intent) {
      if (intent == null) {
         return;
      }
      try {
         // The three checks are separate ifs, but an intent has one action, so at most one handler
         // runs; a null action throws and the catch logs it.
         if (intent.getAction().equals(this.deviceIdleAction)) {
            this.onDeviceIdleChanged();
         }

         if (intent.getAction().equals(this.lightIdleAction)) {
            this.onLightIdleChanged();
         }

         if (intent.getAction().equals(this.powerSaveAction)) {
            this.onPowerSaveChanged();
         }
      } catch (Exception e) {
         RoMonitor.logException(e);
      }
   }

   private void onThermalStatusChanged(int status) {
      this.notifyThermalStatus(BatteryStateEvent.fromCode(status));
   }

   private void onPowerSaveChanged() {
      if (this.powerState != null && ServiceRegistry.getSdkVersion() >= 21) {
         // The mode is not taken from the broadcast; it is queried from PowerAccess when the
         // broadcast is delivered.
         if (this.powerState.isPowerSaveMode()) {
            this.notifyPowerSaveMode(PowerSaveState.ACTIVE);
         } else {
            this.notifyPowerSaveMode(PowerSaveState.INACTIVE);
         }
      }
   }

   private void onDeviceIdleChanged() {
      if (this.powerState != null && ServiceRegistry.getSdkVersion() >= 23) {
         if (this.powerState.isDeviceIdle()) {
            this.notifyIdleMode(DozeState.ACTIVE);
         } else {
            this.notifyIdleMode(DozeState.INACTIVE);
         }

      }
   }

   private void onLightIdleChanged() {
      if (this.powerState != null && ServiceRegistry.getSdkVersion() >= 24) {
         // Light and deep Doze both report through notifyIdleMode with the same DozeState values,
         // so listeners receive no indication of which one changed.
         if (this.powerState.isLightDeviceIdle()) {
            this.notifyIdleMode(DozeState.ACTIVE);
         } else {
            this.notifyIdleMode(DozeState.INACTIVE);
         }
      }

   }

   private void notifyThermalStatus(BatteryStateEvent status) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PowerStateListener listener = (PowerStateListener) iterator.next();
         listener.onThermalStatus(status);
      }
   }

   PowerSaveObserver(Context context) {
      super(context);
      this.lightIdleAction = "android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED";
      this.powerSaveAction = "android.os.action.POWER_SAVE_MODE_CHANGED";
      this.powerState = ServiceRegistry.getSimInfoProvider();
   }
}
