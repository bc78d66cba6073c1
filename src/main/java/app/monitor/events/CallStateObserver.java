/*
 * Delivers call state and call disconnect causes to CallDisconnectListener instances through the
 * listen flags kept by PhoneStateMonitor. The first listener turns on the call-state flag. When
 * the SDK is 30 or higher and the telephony access has carrier privileges, it also turns on both
 * disconnect-cause flags. The last listener turns the same set off, and onCallState and
 * onCallDisconnectCause fan each event out with the subscription id.
 */
package app.monitor.events;

import java.util.Iterator;

import app.compat.ServiceRegistry;
import platform.api.TelephonyAccess;

public final class CallStateObserver extends PhoneStateMonitor {

   private final void notifyCallState(int state, String incomingNumber) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         CallDisconnectListener listener = (CallDisconnectListener)iterator.next();
         listener.onCallState(state, incomingNumber, this.getTelephonyManager().getSubscriptionId());
      }

   }

   public void onFirstListenerAdded() {
      // LISTEN_CALL_STATE
      this.addListenFlag(32);
      if (ServiceRegistry.Companion.getSdkVersion() >= 30 && this.getTelephonyManager().hasCarrierPrivileges()) {
         // LISTEN_CALL_DISCONNECT_CAUSES and LISTEN_IMS_CALL_DISCONNECT_CAUSES
         this.addListenFlag(33554432);
         this.addListenFlag(134217728);
      }

   }

   public void onLastListenerRemoved() {
      this.removeListenFlag(32);
      // The SDK and privilege test is repeated rather than remembered, so removal matches what was
      // added only while both stay the same.
      if (ServiceRegistry.Companion.getSdkVersion() >= 30 && this.getTelephonyManager().hasCarrierPrivileges()) {
         this.removeListenFlag(33554432);
         this.removeListenFlag(134217728);
      }

   }

   public void onCallDisconnectCause(int disconnectCause, int preciseDisconnectCause) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         CallDisconnectListener listener = (CallDisconnectListener)iterator.next();
         listener.onCallDisconnectCause(disconnectCause, preciseDisconnectCause, this.getTelephonyManager().getSubscriptionId());
      }

   }

   public void onCallState(int state, String incomingNumber) {
      this.notifyCallState(state, incomingNumber);
   }

   public CallStateObserver(TelephonyAccess telephonyManager) {
      super(telephonyManager);
   }
}
