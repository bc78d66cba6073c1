/*
 * Delivers precise data connection states and registration failures to DataConnectionListener2
 * instances through a TelephonyCallback. It extends ObservableBase directly and keeps its own
 * TelephonyAccess field. The callback is built once in the constructor, registered with the first
 * listener only when carrier privileges are present, and unregistered with the last. Each event
 * goes to a copy of the listener list with the subscription id appended.
 */
package app.monitor.events;

import android.telephony.CellIdentity;
import android.telephony.PreciseDataConnectionState;
import android.telephony.TelephonyCallback;

import java.util.Iterator;

import app.cell.CellRecord;
import platform.api.TelephonyAccess;

public final class DataConnectionObserver extends ObservableBase {

   private final DataConnectionCallback callback;
   private final TelephonyAccess telephonyManager;

   public final class DataConnectionCallback extends TelephonyCallback implements TelephonyCallback.PreciseDataConnectionStateListener, TelephonyCallback.RegistrationFailedListener {
      public void onPreciseDataConnectionStateChanged(PreciseDataConnectionState state) {
         Iterable listeners = (Iterable)DataConnectionObserver.this.getListeners();
         Iterator iterator = listeners.iterator();

         while(iterator.hasNext()) {
            DataConnectionListener2 listener = (DataConnectionListener2)iterator.next();
            listener.onDataConnectionState(state, DataConnectionObserver.this.getTelephonyManager().getSubscriptionId());
         }

      }

      public void onRegistrationFailed(CellIdentity cellIdentity, String chosenPlmn, int domain, int causeCode, int additionalCauseCode) {
         // The cell identity is converted once per event, and every listener receives the same
         // CellRecord.
         CellRecord cellRecord = CellRecord.fromIdentity(cellIdentity);
         Iterable listeners = (Iterable)DataConnectionObserver.this.getListeners();
         Iterator iterator = listeners.iterator();

         while(iterator.hasNext()) {
            DataConnectionListener2 listener = (DataConnectionListener2)iterator.next();
            listener.onRegistrationFailed(cellRecord, chosenPlmn, domain, causeCode, additionalCauseCode, DataConnectionObserver.this.getTelephonyManager().getSubscriptionId());
         }

      }

   }

   public void onFirstListenerAdded() {
      if (this.telephonyManager.hasCarrierPrivileges()) {
         this.telephonyManager.registerTelephonyCallback((TelephonyCallback)this.callback);
      }

   }

   public void onLastListenerRemoved() {
      // Unregisters without the privilege check, so it runs even when onFirstListenerAdded
      // registered nothing.
      this.telephonyManager.unregisterTelephonyCallback((TelephonyCallback)this.callback);
   }

   public DataConnectionObserver(TelephonyAccess telephonyManager) {
      super();
      this.telephonyManager = telephonyManager;
      this.callback = new DataConnectionCallback();
   }

   /**
    * Read by the inner callback on each dispatch to obtain the subscription id.
    */
   public final TelephonyAccess getTelephonyManager() {
      return this.telephonyManager;
   }
}
