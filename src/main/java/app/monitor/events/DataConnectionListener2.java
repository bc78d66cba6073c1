/*
 * Receives precise data connection states and registration failures; observers fill the trailing
 * int from getSubscriptionId.
 */
package app.monitor.events;

import android.telephony.PreciseDataConnectionState;

import app.cell.CellRecord;

public interface DataConnectionListener2 {
   void onDataConnectionState(PreciseDataConnectionState state, int callState);

   void onRegistrationFailed(CellRecord cell, String chosenPlmn, int domain, int causeCode, int additionalCauseCode, int callState);
}
