/*
 * Forwards service state updates to ServiceStateListener instances through the PhoneStateMonitor
 * service-state listen flag, which is set with the first listener and cleared with the last.
 */
package app.monitor.events;

import android.telephony.ServiceState;

import java.util.Iterator;

import app.qos.ServiceStateSnapshot;
import platform.api.TelephonyAccess;

public final class ServiceStateForwarder extends PhoneStateMonitor {

   private final void dispatchServiceState(ServiceStateSnapshot snapshot) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         ServiceStateListener listener = (ServiceStateListener)iterator.next();
         listener.onServiceStateChanged(snapshot, this.getTelephonyManager().getSubscriptionId());
      }

   }

   public void onServiceState(ServiceState state) {
      // Null updates are dropped; otherwise one snapshot is built and shared by all listeners,
      // each of which is also given the subscription id.
      if (state != null) {
         ServiceStateSnapshot snapshot = new ServiceStateSnapshot(state);
         this.dispatchServiceState(snapshot);
      }
   }

   public void onFirstListenerAdded() {
      // LISTEN_SERVICE_STATE
      this.addListenFlag(1);
   }

   public void onLastListenerRemoved() {
      this.removeListenFlag(1);
   }

   public ServiceStateForwarder(TelephonyAccess telephonyManager) {
      super(telephonyManager);
   }
}
