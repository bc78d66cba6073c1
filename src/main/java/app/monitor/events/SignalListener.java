/*
 * Receives cell info and signal strength updates, each with an int argument.
 */
package app.monitor.events;

import app.cellinfo.CellIdentityWrapper;
import app.cellsignal.CellSignalInfo;

public interface SignalListener {
   void onCellInfoChanged(CellSignalInfo signalInfo, int activityInfo);

   void onSignalStrengthChanged(CellIdentityWrapper cellInfo, int type);
}
