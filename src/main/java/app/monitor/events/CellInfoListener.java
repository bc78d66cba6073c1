/*
 * Callback receiving a display info snapshot and an int from the display info monitors.
 */
package app.monitor.events;

import app.qos.DisplayInfoSnapshot;

public interface CellInfoListener {
    void onCellInfoChanged(DisplayInfoSnapshot displayInfo,
                           int callState);
}
