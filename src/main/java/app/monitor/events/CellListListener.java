/*
 * Callback for a changed cell list plus an int; NoOpSource accepts it but never calls it.
 */
package app.monitor.events;

import java.util.List;

public interface CellListListener {
    void onCellsChanged(List cellInfo, int callState);
}
