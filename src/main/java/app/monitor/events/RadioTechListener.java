/*
 * Receives the cached RoamingState whenever RadioTechObserver sees it change.
 */
package app.monitor.events;

import app.roaming.RoamingDetector;

public interface RadioTechListener {
   void onRadioTechChanged(RoamingDetector.RoamingState state);
}
