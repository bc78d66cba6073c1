/*
 * Receives call disconnect causes, call state changes and IMS disconnect reasons; observers fill
 * each trailing int from getSubscriptionId.
 */
package app.monitor.events;

import android.telephony.ims.ImsReasonInfo;

public interface CallDisconnectListener {
   void onCallDisconnectCause(int disconnectCause, int preciseDisconnectCause, int callState);

   void onCallState(int state, String phoneNumber, int callState);

   void onImsCallDisconnectCause(ImsReasonInfo info, int callState);
}
