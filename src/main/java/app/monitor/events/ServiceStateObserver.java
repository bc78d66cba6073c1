/*
 * Forwards service state changes to ServiceStateListener instances through a TelephonyCallback
 * built in the constructor. The callback is registered with the first listener and unregistered
 * with the last, with no privilege check. Each change becomes one ServiceStateSnapshot, which all
 * listeners share along with the subscription id.
 */
package app.monitor.events;

import android.telephony.ServiceState;
import android.telephony.TelephonyCallback;

import java.util.Iterator;

import app.qos.ServiceStateSnapshot;
import platform.api.TelephonyAccess;

public final class ServiceStateObserver extends PhoneStateMonitor {

   private final ServiceStateCallback callback;

   public final void notifyServiceState(ServiceState serviceState) {
      // The snapshot is built before the loop, so it is created even when no listener is left.
      ServiceStateSnapshot snapshot = new ServiceStateSnapshot(serviceState);
      Iterable listeners = (Iterable)this.getListeners();
      Iterator iterator = listeners.iterator();

      while(iterator.hasNext()) {
         ServiceStateListener listener = (ServiceStateListener)iterator.next();
         listener.onServiceStateChanged(snapshot, this.getTelephonyManager().getSubscriptionId());
      }

   }

   public void onFirstListenerAdded() {
      this.getTelephonyManager().registerTelephonyCallback((TelephonyCallback)this.callback);
   }

   public void onLastListenerRemoved() {
      this.getTelephonyManager().unregisterTelephonyCallback((TelephonyCallback)this.callback);
   }

   public ServiceStateObserver(TelephonyAccess telephonyManager) {
      super(telephonyManager);
      this.callback = new ServiceStateCallback();
   }

   public final class ServiceStateCallback extends TelephonyCallback implements TelephonyCallback.ServiceStateListener {
      public void onServiceStateChanged(ServiceState serviceState) {
         ServiceStateObserver.this.notifyServiceState(serviceState);
      }

   }
}
