/*
 * Delivers precise data connection states and registration failures to DataConnectionListener2
 * instances through PhoneStateMonitor listen flags. Both flags are set with the first listener and
 * cleared with the last, and only when the SDK is 30 or higher and carrier privileges are present.
 * onPreciseDataState and onRegistrationFailed2 are the entry points, and they fan events out with
 * the subscription id.
 */
package app.monitor.events;

import android.telephony.CellIdentity;
import android.telephony.PreciseDataConnectionState;

import java.util.Iterator;

import app.cell.CellRecord;
import app.compat.ServiceRegistry;
import platform.api.TelephonyAccess;

public final class DataStateObserver extends PhoneStateMonitor {

   private final void enableDataFlags() {
      if (ServiceRegistry.Companion.getSdkVersion() >= 30 && this.getTelephonyManager().hasCarrierPrivileges()) {
         // LISTEN_REGISTRATION_FAILURE and LISTEN_PRECISE_DATA_CONNECTION_STATE
         this.addListenFlag(1073741824);
         this.addListenFlag(4096);
      }

   }

   public void onPreciseDataState(PreciseDataConnectionState state) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         DataConnectionListener2 listener = (DataConnectionListener2)iterator.next();
         listener.onDataConnectionState(state, this.getTelephonyManager().getSubscriptionId());
      }

   }

   public void onRegistrationFailed2(CellIdentity cellIdentity, String chosenPlmn, int domain, int causeCode, int additionalCauseCode) {
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         DataConnectionListener2 listener = (DataConnectionListener2)iterator.next();
         // fromIdentity runs inside the loop, once per listener, so with three listeners the same
         // identity is converted three times.
         CellRecord cellRecord = CellRecord.fromIdentity(cellIdentity);
         listener.onRegistrationFailed(cellRecord, chosenPlmn, domain, causeCode, additionalCauseCode, this.getTelephonyManager().getSubscriptionId());
      }

   }

   public void onFirstListenerAdded() {
      this.enableDataFlags();
   }

   public void onLastListenerRemoved() {
      // The condition is checked again at removal instead of being remembered from
      // onFirstListenerAdded.
      if (ServiceRegistry.Companion.getSdkVersion() >= 30 && this.getTelephonyManager().hasCarrierPrivileges()) {
         this.removeListenFlag(1073741824);
         this.removeListenFlag(4096);
      }

   }

   public DataStateObserver(TelephonyAccess telephonyManager) {
      super(telephonyManager);
   }
}
