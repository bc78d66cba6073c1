/*
 * Holds a snapshot of one cell: its identity, an operator key taken from MCC/MNC, a network type
 * stored in level, and an active flag. Snapshots are compared field by field. The static helpers
 * build a ';'-separated key string from a cell identity.
 */
package com.tm.util;

import app.compat.ServiceRegistry;
import app.cell.info.CdmaIdentityWrapper;
import app.cellinfo.CellIdentityWrapper;
import app.cell.info.CellInfo2;
import com.tm.monitoring.RoMonitor;
import netinfo.NetworkUtils;
import platform.api.TelephonyAccess;

public class CellSnapshot {
    private CellIdentityWrapper cell;

    private String key;
    public int level;
    public boolean active;

    /**
     * Defaults describe no cell: an empty identity, key "0", level 0 and inactive.
     */
    public CellSnapshot() {
        cell = new CellIdentityWrapper();
        key = "0";
        level = 0;
        active = false;
    }

    public void copyFrom(CellSnapshot snapshot) {
        // The cell reference is shared with the source snapshot, not copied.
        this.cell = snapshot.cell;
        this.key = snapshot.key;
        this.level = snapshot.level;
        this.active = snapshot.active;
    }

    /**
     * Clears the provider's cached cell info before asking RoMonitor for the current identity. If
     * there is none, the result is an empty string.
     */
    public static String currentKey() {
        TelephonyAccess provider = ServiceRegistry.getSignalProvider();
        provider.clearCellInfo();
        CellIdentityWrapper cellIdentity = RoMonitor.getSessionRecord(provider);

        if (cellIdentity != null)
            return buildKey(cellIdentity, cellIdentity.getOperator().getMccMnc(), cellIdentity.getNetworkType());

        return "";
    }

    /**
     * Builds a key of the form key;area;cell; for GSM-style cells and key;system;network;cell; for
     * CDMA cells, plus an optional "r" and then level. For example, key "K", area 12, cell 34 and
     * level 13 with SIM data enabled give "K;12;34;r13". An unknown cell type gives "K;;;13".
     */
    public static String buildKey(CellIdentityWrapper cell, String key, int level) {
        StringBuilder result = new StringBuilder();
        result.append(key).append(";");

        if (cell instanceof CellInfo2) {
            CellInfo2 cell2 = (CellInfo2) cell;
            result.append(cell2.getAreaCode()).append(";");
            result.append(cell2.getCellId()).append(";");
        } else if (cell instanceof CdmaIdentityWrapper) {
            CdmaIdentityWrapper cell2 = (CdmaIdentityWrapper) cell;
            result.append(cell2.getSystemId()).append(";");
            result.append(cell2.getNetworkId()).append(";");
            result.append(cell2.getCellId()).append(";");
        } else {
            result.append(";;");
        }

        // The "r" marker is added only while NetworkUtils reports SIM data as enabled.
        if (NetworkUtils.isSimDataEnabled()) result.append("r");

        return result.append(level).toString();
    }

    /**
     * Takes the key and level from the identity itself, as currentKey does.
     */
    public void update(CellIdentityWrapper cell, boolean active) {
        this.cell = cell;
        this.key = cell.getOperator().getMccMnc();
        this.level = cell.getNetworkType();
        this.active = active;
    }

    @Override
    public boolean equals(Object obj) {
        // All four fields must match, so a change in the active flag alone makes two snapshots
        // unequal.
        return obj instanceof CellSnapshot
                && this.cell.equals(((CellSnapshot) obj).cell)
                && this.key.equals(((CellSnapshot) obj).key)
                && this.level == ((CellSnapshot) obj).level
                && this.active == ((CellSnapshot) obj).active;
    }

    @Override
    public int hashCode() {
        int result = 23;
        result = 31 * result + (key).hashCode();
        result = 31 * result + (cell != null ? cell.hashCode() : 0);
        result = 31 * result + level;
        result = 32 * result + (active ? 1:0);
        return result;
    }

    @Override
    public String toString() {
        return this.key + "|" + this.cell + "|" + this.level + "|" + (this.active ? "1":"0");
    }
}
