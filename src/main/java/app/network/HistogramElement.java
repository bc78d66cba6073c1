/*
 * Describes one span of time on a single cell and connection type: its cell key, a network type
 * and label taken from the active network, the signal seen, and start and end times. Construction
 * and update both run init, which resets both times to now, so the duration stays zero until
 * setEndTime is called. update rebuilds the key and sets changed when the new key differs from the
 * previous one. equals and hashCode use only the cell key and network type, which lets elements
 * from different spans share a map entry.
 */
package app.network;

import android.net.NetworkInfo;
import app.cellsignal.CellSignalInfo;
import app.compat.ServiceRegistry;
import com.tm.util.CellSnapshot;
import com.tm.util.DebugLog;
import netinfo.StorageInfo;
import platform.api.ConnectivityAccess;
import app.cellinfo.CellIdentityWrapper;

public class HistogramElement {
    /**
     * True only after an update produced a key different from the non-null key held before; each
     * updateCellKey call clears it first.
     */
    private boolean changed;
    private final String logTag;
    private String cellKey;
    private int networkType;
    private String channelLabel;
    private long startTime;
    private long endTime;
    private CellSignalInfo signal;
    private ConnectivityAccess serviceState;

    HistogramElement() {
        this(CellSignalInfo.getUnknown());
    }

    HistogramElement(CellSignalInfo signal) {
        this.logTag = "RO.SignalStrengthHistogramElement";
        this.changed = false;
        this.signal = signal;
        init(null);
    }

    /**
     * serviceState must be fetched before updateChannelLabel reads it, and updateCellKey runs
     * while this.cellKey still holds the old key so it can compare against it.
     */
    private void init(CellIdentityWrapper cellLocation) {
        this.serviceState = ServiceRegistry.getConnectivityProvider();
        updateChannelLabel();
        this.endTime = StorageInfo.getCurrentTimeMillis();
        this.startTime = this.endTime;
        this.cellKey = updateCellKey(cellLocation);
    }

    private String updateCellKey(CellIdentityWrapper identity) {
        this.changed = false;
        // A null identity takes the key from the current snapshot, as update(null) does.
        String key = identity == null ? CellSnapshot.currentKey() : CellSnapshot.buildKey(identity, identity.getOperator().getMccMnc(), identity.getNetworkType());
        DebugLog.logVerbose(this.logTag, "updateCellNwTypeHash: " + key);
        if (this.cellKey != null && !key.equals(this.cellKey)) {
            this.changed = true;
        }
        return key;
    }

    /**
     * Type 0 gives networkType 0 and 'mobile', type 1 gives 1 and 'wifi', and any other type keeps
     * -1 and 'off'. A suffix ' LTE' or ' GSM' is then added from the subtype name, so an LTE
     * mobile link reads 'mobile LTE' and another type reads, for example, 'off GSM'. An unknown
     * signal level forces plain 'off' regardless.
     */
    private void updateChannelLabel() {
        this.networkType = -1;
        this.channelLabel = "off";
        if (this.serviceState == null) {
            return;
        }
        NetworkInfo networkInfo = this.serviceState.getActiveNetworkInfo();
        if (networkInfo != null) {
            switch (networkInfo.getType()) {
                case 0:
                    this.networkType = 0;
                    this.channelLabel = "mobile";
                    break;
                case 1:
                    this.networkType = 1;
                    this.channelLabel = "wifi";
                    break;
            }
            this.channelLabel += networkInfo.getSubtypeName().trim().toUpperCase().equals("LTE") ? " LTE" : " GSM";
        }
        if (this.signal != null && this.signal.isLevelUnknown()) {
            this.channelLabel = "off";
        }
    }

    String getCellKey() {
        return this.cellKey;
    }

    /**
     * Milliseconds are rounded to whole seconds: 1499 ms gives 1 and 1500 ms gives 2.
     */
    public int getDurationSeconds() {
        return ((int) Math.round(((double) (this.endTime - this.startTime)) / 1000.0d));
    }

    public int getNetworkType() {
        return this.networkType;
    }

    String getChannelLabel() {
        return this.channelLabel;
    }

    public CellSignalInfo getSignal() {
        return this.signal;
    }

    /**
     * Equal only when both keys are non-null, non-empty and equal and the network types match; an
     * element with no key equals only itself.
     */
    public boolean equals(Object obj) {
        boolean z = false;
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        HistogramElement other = (HistogramElement) obj;
        if (!(this.cellKey == null || this.cellKey.isEmpty() || other.cellKey == null || other.cellKey.isEmpty() || !this.cellKey.equals(other.cellKey) || this.networkType != other.networkType)) {
            z = true;
        }
        return z;
    }

    long getStartTime() {
        return this.startTime;
    }

    long getEndTime() {
        return this.endTime;
    }

    boolean isChanged() {
        return this.changed;
    }

    /**
     * Sums the key's hash and networkType, which keeps it consistent with equals.
     */
    public int hashCode() {
        int hash = 0;
        if (this.cellKey != null) {
            hash = this.cellKey.hashCode();
        }
        return hash + this.networkType;
    }

    void update(CellIdentityWrapper cellLocation) {
        init(cellLocation);
    }

    public void setSignal(CellSignalInfo signal) {
        this.signal = signal;
    }

    void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
