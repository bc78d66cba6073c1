/*
 * Keeps the latest CellSignalInfo chosen from two feeds: device-wide readings arrive through
 * onSignalInfo and feed sscFilter, and per-cell lists arrive through onCellInfoList and feed
 * cicFilter. Each feed adds the reading's level to its own tracker, then replaces current only
 * when the trackers' view of the network class allows it. current starts as an unknown info and is
 * read through getCurrent.
 */
package app.cellsignal;

import android.telephony.CellInfo;

import app.network.NetworkTypeTracker;
import app.cellinfo.CellInfoSample;
import netinfo.NetworkUtils;
import netinfo.StorageInfo;
import nettype.NetworkGeneration;
import network.NetworkTypes;

import java.util.List;

public class CellSignalMonitor {

    private NetworkTypeTracker cicFilter = new NetworkTypeTracker(false, "CIC");
    private CellSignalInfo current = CellSignalInfo.getUnknown();
    private NetworkTypeTracker sscFilter = new NetworkTypeTracker(true, "SSC");

    private void processSample(CellInfoSample cellInfoSample) {
        CellSignalInfo signalInfo;
        // Samples without signal info are skipped before either tracker is touched.
        if (cellInfoSample != null && (signalInfo = cellInfoSample.getSignalInfo()) != null) {
            NetworkGeneration currentNetworkType = NetworkUtils.getCurrentNetworkType();
            updateFilter(signalInfo, cicFilter);
            // The class tested is the current network's, not the sample's; a cell reading wins
            // only when cicFilter tracks that class and sscFilter does not.
            if (!sscFilter.isTracked(currentNetworkType.getNetworkClass()) && cicFilter.isTracked(currentNetworkType.getNetworkClass())) {
                setCurrent(signalInfo);
            }
        }
    }

    private void setCurrent(CellSignalInfo cellSignalInfo) {
        this.current = cellSignalInfo;
    }

    private void updateFilter(CellSignalInfo cellSignalInfo, NetworkTypeTracker networkTypeFilter) {
        if (networkTypeFilter != null) {
            networkTypeFilter.addLevel(cellSignalInfo.getSignalLevel());
        }
    }

    public void onSignalInfo(CellSignalInfo cellSignalInfo) {
        updateFilter(cellSignalInfo, sscFilter);
        NetworkTypes.NetworkType networkClass = cellSignalInfo.getNetworkType().getNetworkClass();
        // Reduces to: sscFilter tracks the class, or neither tracker does; a class tracked only by
        // cicFilter keeps current for the cell feed.
        if (sscFilter.isTracked(networkClass) || !(sscFilter.isTracked(networkClass) || cicFilter.isTracked(networkClass))) {
            setCurrent(cellSignalInfo);
        }
    }

    public void onCellInfoList(List<CellInfo> list) {
        if (list == null) {
            return;
        }
        // One timestamp is shared by every sample from the same list; cells are processed in list
        // order, so the last qualifying one becomes current.
        long monotonicTime = StorageInfo.getCurrentTimeMillis();
        for (CellInfo cellInfo : list) {
            processSample(new CellInfoSample(monotonicTime, cellInfo, CellInfoSample.SampleKind.SIGNAL_STRENGTH));
        }
    }

    public CellSignalInfo getCurrent() {
        return this.current;
    }
}
