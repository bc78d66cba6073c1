/*
 * Delivers call state changes and call disconnect causes to CallDisconnectListener instances
 * through the TelephonyCallback API. The constructor creates two inner callbacks once. When the
 * first listener arrives they are registered with the TelephonyAccess from PhoneStateMonitor: the
 * call-state one only while RoMonitor.getLocationProvider().isEnabled() is true, the
 * disconnect-cause one only with carrier privileges. Each callback walks a copy of the listener
 * list and appends the subscription id read at dispatch time.
 */
package app.monitor.events;

import android.telephony.TelephonyCallback;
import android.telephony.ims.ImsReasonInfo;

import java.util.Iterator;

import com.tm.monitoring.RoMonitor;
import platform.api.TelephonyAccess;

public final class CallDisconnectObserver extends PhoneStateMonitor {

   /**
    * Kept as fields so the instances registered in onFirstListenerAdded are the same ones
    * unregistered later.
    */
   private final CallStateCallback callStateCallback;
   private final ImsCallDisconnectCallback disconnectCallback;

   public void onFirstListenerAdded() {
      if (RoMonitor.getLocationProvider().isEnabled()) {
         this.getTelephonyManager().registerTelephonyCallback((TelephonyCallback)this.callStateCallback);
      }

      if (this.getTelephonyManager().hasCarrierPrivileges()) {
         this.getTelephonyManager().registerTelephonyCallback((TelephonyCallback)this.disconnectCallback);
      }

   }

   /**
    * Unregisters both callbacks whatever happened at start, because the conditions checked in
    * onFirstListenerAdded are not remembered.
    */
   public void onLastListenerRemoved() {
      this.getTelephonyManager().unregisterTelephonyCallback((TelephonyCallback)this.callStateCallback);
      this.getTelephonyManager().unregisterTelephonyCallback((TelephonyCallback)this.disconnectCallback);
   }

   public CallDisconnectObserver(TelephonyAccess telephonyManager) {
      super(telephonyManager);
      this.callStateCallback = new CallStateCallback();
      this.disconnectCallback = new ImsCallDisconnectCallback();
   }

   public final class ImsCallDisconnectCallback extends TelephonyCallback implements TelephonyCallback.CallDisconnectCauseListener, TelephonyCallback.ImsCallDisconnectCauseListener {
      public void onCallDisconnectCauseChanged(int disconnectCause, int preciseDisconnectCause) {
         Iterable listeners = (Iterable)CallDisconnectObserver.this.getListeners();
         Iterator iterator = listeners.iterator();

         while(iterator.hasNext()) {
            CallDisconnectListener listener = (CallDisconnectListener)iterator.next();
            // The third argument is getSubscriptionId(), evaluated again for each listener.
            listener.onCallDisconnectCause(disconnectCause, preciseDisconnectCause, CallDisconnectObserver.this.getTelephonyManager().getSubscriptionId());
         }

      }

      public void onImsCallDisconnectCauseChanged(ImsReasonInfo info) {
         Iterable listeners = (Iterable)CallDisconnectObserver.this.getListeners();
         Iterator iterator = listeners.iterator();

         while(iterator.hasNext()) {
            CallDisconnectListener listener = (CallDisconnectListener)iterator.next();
            listener.onImsCallDisconnectCause(info, CallDisconnectObserver.this.getTelephonyManager().getSubscriptionId());
         }

      }

   }

   public final class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
      public void onCallStateChanged(int state) {
         Iterable listeners = (Iterable)CallDisconnectObserver.this.getListeners();
         Iterator iterator = listeners.iterator();

         while(iterator.hasNext()) {
            CallDisconnectListener listener = (CallDisconnectListener)iterator.next();
            // This callback provides no phone number, so null is passed and listeners must accept
            // a null number.
            listener.onCallState(state, (String)null, CallDisconnectObserver.this.getTelephonyManager().getSubscriptionId());
         }

      }
   }
}
