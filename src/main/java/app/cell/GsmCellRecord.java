/*
 * Holds a GSM cell's operator codes, location area, cell id, ARFCN and additional PLMNs, and
 * serializes them after the common CellRecord keys. Values come from a platform CellIdentityGsm, a
 * CellInfoGsm, or a CellInfo2 wrapper together with operator codes supplied by the caller.
 * Equality and hashing cover every GSM field on top of the base comparison, so the set of
 * additional PLMNs also has to match.
 */
package app.cell;

import android.telephony.CellIdentityGsm;
import android.telephony.CellInfoGsm;

import app.cell.info.CellInfo2;
import app.compat.ServiceRegistry;
import json.JsonBuilder;

import java.util.HashSet;
import java.util.Set;

public class GsmCellRecord extends CellRecord {
    private int arfcn;
    private int mcc;
    private int mnc;
    private int cid;
    private int lac;
    /**
     * Starts as an empty set and is replaced by the platform's set on SDK 30 or later; serialize
     * skips it while it is empty.
     */
    private Set additionalPlmns;

    /**
     * Every numeric field starts at -1, so values a source does not supply stay marked as absent.
     */
    private GsmCellRecord(String str) {
        super(RadioType.GSM, str);
        this.mcc = -1;
        this.mnc = -1;
        this.cid = -1;
        this.lac = -1;
        this.arfcn = -1;
        this.additionalPlmns = new HashSet();
    }

    private void readAdditionalPlmns(CellIdentityGsm cellIdentityGsm) {
        if (ServiceRegistry.isSdkAtLeast(30)) {
            this.additionalPlmns = cellIdentityGsm.getAdditionalPlmns();
        }
    }

    @Override // app.cell.CellRecord, json.JsonSerializable
    public void serialize(JsonBuilder jsonBuilder) {
        super.serialize(jsonBuilder);
        jsonBuilder.putInt("t", getRadioType().getCode()).putInt("lc", this.lac).putInt("ci", this.cid).putInt("cc", this.mcc).putInt("nc", this.mnc);
        int i = this.arfcn;
        // ARFCN is written only when positive, so the -1 default (and any SDK below 24) leaves out
        // the "f" key.
        if (i > 0) {
            jsonBuilder.putInt("f", i);
        }
        if (!this.additionalPlmns.isEmpty()) {
            jsonBuilder.putCollection("additionalPlmns", this.additionalPlmns);
        }
    }

    @Override // app.cell.CellRecord
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass() || !super.equals(obj)) {
            return false;
        }
        GsmCellRecord gsmCellRecord = (GsmCellRecord) obj;
        if (this.mcc != gsmCellRecord.mcc) {
            return false;
        }
        if (this.mnc != gsmCellRecord.mnc) {
            return false;
        }
        if (this.cid != gsmCellRecord.cid) {
            return false;
        }
        if (this.lac != gsmCellRecord.lac) {
            return false;
        }
        if (this.arfcn != gsmCellRecord.arfcn) {
            return false;
        }
        return this.additionalPlmns.equals(gsmCellRecord.additionalPlmns);
    }

    @Override // app.cell.CellRecord
    public int hashCode() {
        return (((((((((((super.hashCode() * 31) + this.mcc) * 31) + this.mnc) * 31) + this.cid) * 31) + this.lac) * 31) + this.arfcn) * 31) + this.additionalPlmns.hashCode();
    }

    @Override // app.cell.CellRecord
    public int getMcc() {
        return this.mcc;
    }

    @Override // app.cell.CellRecord
    public int getMnc() {
        return this.mnc;
    }

    @Override
    public String toString() {
        JsonBuilder jsonBuilder = new JsonBuilder();
        serialize(jsonBuilder);
        return jsonBuilder.toString();
    }

    /**
     * A wrapper supplies only cid and lac; arfcn stays -1 and the PLMN set stays empty. The cid is
     * narrowed to int, which keeps its low 32 bits.
     */
    GsmCellRecord(CellInfo2 cellInfo2, int mcc, int mnc) {
        this("");
        this.mcc = mcc;
        this.mnc = mnc;
        this.cid = (int) cellInfo2.getCid();
        this.lac = cellInfo2.getLac();
    }

    GsmCellRecord(CellIdentityGsm cellIdentityGsm) {
        this(cellIdentityGsm.toString());
        this.mcc = cellIdentityGsm.getMcc();
        this.mnc = cellIdentityGsm.getMnc();
        this.cid = cellIdentityGsm.getCid();
        this.lac = cellIdentityGsm.getLac();
        // getArfcn needs SDK 24; on older systems arfcn keeps its -1 default.
        if (ServiceRegistry.isSdkAtLeast(24)) {
            this.arfcn = cellIdentityGsm.getArfcn();
        }
        readAdditionalPlmns(cellIdentityGsm);
    }

    GsmCellRecord(CellInfoGsm cellInfoGsm) {
        this(cellInfoGsm.getCellIdentity());
        // Identity fields are copied first; connection status then changes only on SDK 28 or
        // later.
        updateConnectionStatus(cellInfoGsm);
    }
}
