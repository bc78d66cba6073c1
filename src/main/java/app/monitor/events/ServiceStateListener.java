/*
 * Receives service state snapshots; observers fill the int from getSubscriptionId.
 */
package app.monitor.events;

import app.qos.ServiceStateSnapshot;

public interface ServiceStateListener {
   void onServiceStateChanged(ServiceStateSnapshot snapshot, int callState);
}
