/*
 * Holds a WCDMA cell's operator codes, location area, primary scrambling code, UARFCN, additional
 * PLMNs and closed subscriber group. It also keeps a raw cell id and the cell id and RNC split
 * from it. Values come from a CellIdentityWcdma, a CellInfoWcdma or a CellInfo2 wrapper. Both
 * field-copying constructors set cidRaw before calling splitCellId, which derives cid and rnc from
 * it. Serialization writes only the raw id, under "ci"; the split values take part only in equals
 * and hashCode.
 */
package app.cell;

import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoWcdma;
import android.telephony.ClosedSubscriberGroupInfo;

import app.cell.info.CellInfo2;
import app.compat.ServiceRegistry;
import json.JsonBuilder;

import java.util.Objects;

import java.util.HashSet;
import java.util.Set;

public class WcdmaCellRecord extends CellRecord {
    private ClosedSubscriberGroupInfo closedSubscriberGroupInfo;
    private int mcc;
    private int mnc;
    /**
     * Source value for cid and rnc, so it must be set before splitCellId runs.
     */
    private int cidRaw;
    private int lac;
    private int psc;
    private int uarfcn;
    private int cid;
    private int rnc;
    private Set additionalPlmns;

    /**
     * All numeric fields start at -1, so values a source does not supply stay marked as absent.
     */
    private WcdmaCellRecord(String str) {
        super(RadioType.WCDMA, str);
        this.mcc = -1;
        this.mnc = -1;
        this.cid = -1;
        this.lac = -1;
        this.uarfcn = -1;
        this.cidRaw = -1;
        this.rnc = -1;
        this.psc = -1;
        this.additionalPlmns = new HashSet();
    }

    private void readAdditionalPlmns(CellIdentityWcdma cellIdentityWcdma) {
        if (ServiceRegistry.getSdkVersion() >= 30) {
            this.additionalPlmns = cellIdentityWcdma.getAdditionalPlmns();
        }
    }

    private void readClosedSubscriberGroup(CellIdentityWcdma cellIdentityWcdma) {
        if (ServiceRegistry.getSdkVersion() >= 30) {
            this.closedSubscriberGroupInfo = cellIdentityWcdma.getClosedSubscriberGroupInfo();
        }
    }

    // The low 16 bits of the raw cell id are the cell id, the bits above them the RNC
    private void splitCellId() {
        // Example: raw 196624 (0x00030010) gives cid 16 and rnc 3. Raw 500 fits in 16 bits, so cid
        // is 500 and rnc is -1. A negative raw id, including the -1 default, sets both to -1.
        int i = this.cidRaw;
        if (i >= 0) {
            int lowBits = 65535 & i;
            this.cid = lowBits;
            if (lowBits != i) {
                // Masking before the shift keeps only the upper half; since the raw id is
                // non-negative here, the result is at most 32767.
                this.rnc = (i & (-65536)) >> 16;
                return;
            } else {
                this.rnc = -1;
                return;
            }
        }
        this.cid = -1;
        this.rnc = -1;
    }

    @Override // app.cell.CellRecord, json.JsonSerializable
    public void serialize(JsonBuilder jsonBuilder) {
        super.serialize(jsonBuilder);
        // The raw id, not the split cid, goes out under "ci"; psc is written even while it is
        // still -1.
        jsonBuilder.putInt("t", getRadioType().getCode()).putInt("lc", this.lac).putInt("ci", this.cidRaw).putInt("cc", this.mcc).putInt("nc", this.mnc).putInt("psc", this.psc);
        int i = this.uarfcn;
        // UARFCN is written only when positive, so the -1 default is left out.
        if (i > 0) {
            jsonBuilder.putInt("f", i);
        }
        if (!this.additionalPlmns.isEmpty()) {
            jsonBuilder.putCollection("additionalPlmns", this.additionalPlmns);
        }
        if (this.closedSubscriberGroupInfo != null) {
            LteCellInfo.writeClosedSubGroup(this.closedSubscriberGroupInfo, jsonBuilder);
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
        WcdmaCellRecord wcdmaCellRecord = (WcdmaCellRecord) obj;
        if (this.mcc != wcdmaCellRecord.mcc) {
            return false;
        }
        if (this.mnc != wcdmaCellRecord.mnc) {
            return false;
        }
        if (this.cid != wcdmaCellRecord.cid) {
            return false;
        }
        if (this.lac != wcdmaCellRecord.lac) {
            return false;
        }
        if (this.uarfcn != wcdmaCellRecord.uarfcn) {
            return false;
        }
        if (this.cidRaw != wcdmaCellRecord.cidRaw) {
            return false;
        }
        if (this.rnc != wcdmaCellRecord.rnc) {
            return false;
        }
        if (this.psc != wcdmaCellRecord.psc) {
            return false;
        }
        if (!this.additionalPlmns.equals(wcdmaCellRecord.additionalPlmns)) {
            return false;
        }
        // Objects.equals treats two null subscriber groups as equal.
        return Objects.equals(this.closedSubscriberGroupInfo, wcdmaCellRecord.closedSubscriberGroupInfo);
    }

    @Override // app.cell.CellRecord
    public int hashCode() {
        int hashCode = ((((((((((((((((((super.hashCode() * 31) + this.mcc) * 31) + this.mnc) * 31) + this.cid) * 31) + this.lac) * 31) + this.uarfcn) * 31) + this.cidRaw) * 31) + this.rnc) * 31) + this.psc) * 31) + this.additionalPlmns.hashCode()) * 31;
        ClosedSubscriberGroupInfo closedSubscriberGroupInfo = this.closedSubscriberGroupInfo;
        // A null group adds 0 to the hash, which stays consistent with equals.
        return hashCode + (closedSubscriberGroupInfo != null ? closedSubscriberGroupInfo.hashCode() : 0);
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
     * Wrapper path also reads psc. uarfcn stays -1, the PLMN set stays empty and the subscriber
     * group stays null.
     */
    WcdmaCellRecord(CellInfo2 cellInfo2, int mcc, int mnc) {
        this("");
        this.mcc = mcc;
        this.mnc = mnc;
        // The cast keeps the low 32 bits before splitCellId divides them.
        this.cidRaw = (int) cellInfo2.getCid();
        this.lac = cellInfo2.getLac();
        this.psc = cellInfo2.getPsc();
        splitCellId();
    }

    WcdmaCellRecord(CellIdentityWcdma cellIdentityWcdma) {
        this(cellIdentityWcdma.toString());
        this.mcc = cellIdentityWcdma.getMcc();
        this.mnc = cellIdentityWcdma.getMnc();
        this.cidRaw = cellIdentityWcdma.getCid();
        this.lac = cellIdentityWcdma.getLac();
        this.psc = cellIdentityWcdma.getPsc();
        // Must follow the cidRaw assignment; run earlier, it would split the -1 default and leave
        // cid and rnc at -1.
        splitCellId();
        readClosedSubscriberGroup(cellIdentityWcdma);
        readAdditionalPlmns(cellIdentityWcdma);
        // Gated on getSdkVersion() of at least 24. Otherwise uarfcn stays -1 and is not serialized.
        if (ServiceRegistry.getSdkVersion() >= 24) {
            this.uarfcn = cellIdentityWcdma.getUarfcn();
        }
    }

    public WcdmaCellRecord(CellInfoWcdma cellInfoWcdma) {
        this(cellInfoWcdma.getCellIdentity());
        // Identity fields are copied first; connection status then changes only on SDK 28 or
        // later.
        updateConnectionStatus(cellInfoWcdma);
    }
}
