/*
 * Notifies RadioTechListener instances when the RoamingState cached by RoMonitor changes. It has
 * no source of its own: while it has listeners, it registers itself on RoMonitor's activity
 * monitor for signal, battery and screen events. Each signal-strength update, screen-on event or
 * battery broadcast reads the cache again and compares it with the last value.
 */
package app.monitor.events;

import android.content.Intent;

import java.util.Iterator;

import app.cellinfo.CellIdentityWrapper;
import app.cellsignal.CellSignalInfo;
import app.roaming.RoamingDetector.RoamingState;
import com.tm.monitoring.RoMonitor;

public class RadioTechObserver extends ObservableBase implements SignalListener, BatteryListener, ScreenStateListener {

   /**
    * Last state seen; it is seeded from the cache on the first listener, so only later differences
    * are reported.
    */
   private RoamingState radioTech;

   private void updateRadioTech() {
      try {
         RoamingState nowTech = RoMonitor.getInstance().getCache().getState();
         // Compared by reference: UNKNOWN followed by UNKNOWN sends nothing, while UNKNOWN
         // followed by a different state sends one event and stores the new state.
         if (this.radioTech != nowTech) {
            this.radioTech = nowTech;
            this.notifyRadioTech(this.radioTech);
         }
      } catch (Exception e) {
         RoMonitor.logException(e);
      }
   }

   public void onSignalStrengthChanged(CellIdentityWrapper cellInfo, int type) {
      this.updateRadioTech();
   }

   /**
    * Cell info and screen-off events are ignored.
    */
   public void onCellInfoChanged(CellSignalInfo signalInfo, int type) {
   }

   public void onScreenOff(ScreenStateMonitor.ScreenState evt) {
   }

   public void onScreenOn(ScreenStateMonitor.ScreenState evt) {
      this.updateRadioTech();
   }

   public void onFirstListenerAdded() {
      this.radioTech = RoMonitor.getInstance().getCache().getState();
      TelephonyObservers observers = RoMonitor.getInstance().getActivityMonitor();
      if (observers != null) {
         observers.addSignalListener(this);
         observers.addBatteryListener(this);
         observers.addScreenStateListener(this);
      }

   }

   public void onBatteryChanged(Intent intent) {
      this.updateRadioTech();
   }

   public void onLastListenerRemoved() {
      TelephonyObservers observers = RoMonitor.getInstance().getActivityMonitor();
      if (observers != null) {
         observers.removeSignalListener(this);
         observers.removeBatteryListener(this);
         observers.removeScreenStateListener(this);
      }

   }

   protected void notifyRadioTech(RoamingState tech) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         RadioTechListener listener = (RadioTechListener)iterator.next();
         listener.onRadioTechChanged(tech);
      }

   }

   RadioTechObserver() {
      this.radioTech = RoamingState.UNKNOWN;
   }
}
