package app.monitor.events;

import android.telephony.CellLocation;

/**
 * Gets the serving cell location and the call state read at delivery.
 */
public interface CellLocationListener {
    void onCellLocationChanged(CellLocation location, int callState);
}
