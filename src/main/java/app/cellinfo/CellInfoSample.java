package app.cellinfo;

import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;

import app.cell.CellRecord;
import app.cellsignal.CellSignalInfo;
import json.JsonBuilder;
import json.JsonSerializable;

/**
 * One CellInfo taken at a given time, with what it was taken for: a signal reading or a cell
 * list entry.
 */
public class CellInfoSample implements JsonSerializable {

    /** What the sample was taken for. */
    public enum SampleKind {
        SIGNAL_STRENGTH,
        CELL_INFO
    }

    /** The service a cell or reading belongs to. */
    public enum RadioType {
        UNKNOWN,
        VOICE,
        DATA,
        NOT_IN_SERVICE
    }

    private final long timestamp;
    private final CellInfo cellInfo;
    private final SampleKind kind;

    public CellInfoSample(long timestamp, CellInfo cellInfo, SampleKind kind) {
        this.timestamp = timestamp;
        this.cellInfo = cellInfo;
        this.kind = kind;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public CellInfo getCellInfo() {
        return cellInfo;
    }

    public SampleKind getKind() {
        return kind;
    }

    /**
     * The signal reading of the cell, or null without a cell.
     */
    public CellSignalInfo getSignalInfo() {
        if (cellInfo == null) {
            return null;
        }
        return CellSignalInfo.fromCellInfo(cellInfo);
    }

    @Override
    public void serialize(JsonBuilder jb) {
        jb.putLong("ts", timestamp);
        if (cellInfo == null) {
            return;
        }
        jb.putBoolean("reg", cellInfo.isRegistered());
        jb.putSerializable("cell", CellRecord.fromCellInfo(cellInfo));
        CellSignalInfo signalInfo = getSignalInfo();
        if (signalInfo != null) {
            jb.putObject("sig", signalInfo.toJson());
        }
    }

    /** True for an NR cell (API 29+). */
    public static boolean isNr(CellInfo cellInfo) {
        return Build.VERSION.SDK_INT >= 29 && cellInfo instanceof CellInfoNr;
    }

    /** True for a TD-SCDMA cell (API 29+). */
    public static boolean isTdscdma(CellInfo cellInfo) {
        return Build.VERSION.SDK_INT >= 29 && cellInfo instanceof CellInfoTdscdma;
    }
}
