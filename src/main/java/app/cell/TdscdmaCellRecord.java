/*
 * Holds a TD-SCDMA cell's operator codes, cell and location ids, cell parameter id, UARFCN,
 * additional PLMNs and closed subscriber group. Values come from a CellIdentityTdscdma, a
 * CellInfoTdscdma or a CellInfo2 wrapper, and are serialized after the common CellRecord keys. The
 * platform path parses mcc and mnc from strings and reads the PLMNs and subscriber group only on
 * SDK 30 or later. Equality and hashing cover every field; a null subscriber group equals only
 * another null.
 */
package app.cell;

import android.telephony.CellIdentityTdscdma;
import android.telephony.CellInfoTdscdma;
import android.telephony.ClosedSubscriberGroupInfo;

import app.cell.info.CellInfo2;
import app.compat.ServiceRegistry;
import com.tm.util.NumberParser;
import json.JsonBuilder;

import java.util.Objects;

import java.util.HashSet;
import java.util.Set;

public class TdscdmaCellRecord extends CellRecord {
    /**
     * Stays null below SDK 30 and for wrapper-built records, in which case serialize omits it.
     */
    private ClosedSubscriberGroupInfo closedSubscriberGroupInfo;
    private int cid = -1;
    private int cpid;
    private int uarfcn;
    private int lac;
    private int mcc = -1;
    private int mnc = -1;
    private Set additionalPlmns;

    /**
     * Sets the defaults for fields without initializers; cid, mcc and mnc already start at -1.
     */
    private TdscdmaCellRecord(String str) {
        super(RadioType.TDSCDMA, str);
        this.uarfcn = -1;
        this.lac = -1;
        this.cpid = -1;
        this.additionalPlmns = new HashSet();
    }

    private void readAdditionalPlmns(CellIdentityTdscdma cellIdentityTdscdma) {
        // Gated on getSdkVersion() of at least 30. The GSM record gates the same data with
        // isSdkAtLeast(30).
        if (ServiceRegistry.getSdkVersion() >= 30) {
            this.additionalPlmns = cellIdentityTdscdma.getAdditionalPlmns();
        }
    }

    private void readClosedSubscriberGroup(CellIdentityTdscdma cellIdentityTdscdma) {
        if (ServiceRegistry.getSdkVersion() >= 30) {
            this.closedSubscriberGroupInfo = cellIdentityTdscdma.getClosedSubscriberGroupInfo();
        }
    }

    @Override // app.cell.CellRecord, json.JsonSerializable
    public void serialize(JsonBuilder jsonBuilder) {
        super.serialize(jsonBuilder);
        jsonBuilder.putInt("t", getRadioType().getCode()).putInt("cc", this.mcc).putInt("nc", this.mnc).putInt("ci", this.cid).putInt("cpid", this.cpid).putInt("lc", this.lac);
        int i = this.uarfcn;
        // UARFCN is written only when positive, so the -1 default is left out.
        if (i > 0) {
            jsonBuilder.putInt("f", i);
        }
        if (!this.additionalPlmns.isEmpty()) {
            jsonBuilder.putCollection("additionalPlmns", this.additionalPlmns);
        }
        if (this.closedSubscriberGroupInfo != null) {
            // Delegates to the LTE record's static writer for the subscriber group keys.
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
        TdscdmaCellRecord tdscdmaCellRecord = (TdscdmaCellRecord) obj;
        if (this.cid != tdscdmaCellRecord.cid) {
            return false;
        }
        if (this.mcc != tdscdmaCellRecord.mcc) {
            return false;
        }
        if (this.mnc != tdscdmaCellRecord.mnc) {
            return false;
        }
        if (this.uarfcn != tdscdmaCellRecord.uarfcn) {
            return false;
        }
        if (this.lac != tdscdmaCellRecord.lac) {
            return false;
        }
        if (this.cpid != tdscdmaCellRecord.cpid) {
            return false;
        }
        if (!this.additionalPlmns.equals(tdscdmaCellRecord.additionalPlmns)) {
            return false;
        }
        // Objects.equals treats two null subscriber groups as equal.
        return Objects.equals(this.closedSubscriberGroupInfo, tdscdmaCellRecord.closedSubscriberGroupInfo);
    }

    @Override // app.cell.CellRecord
    public int hashCode() {
        int hashCode = ((((((((((((((super.hashCode() * 31) + this.cid) * 31) + this.mcc) * 31) + this.mnc) * 31) + this.uarfcn) * 31) + this.lac) * 31) + this.cpid) * 31) + this.additionalPlmns.hashCode()) * 31;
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

    TdscdmaCellRecord(CellInfo2 cellInfo2, int mcc, int mnc) {
        // Wrapper path: only cid and lac come from the wrapper, with cid narrowed to int. cpid and
        // uarfcn keep -1, the PLMN set stays empty and the group stays null.
        this("");
        this.mcc = mcc;
        this.mnc = mnc;
        this.cid = (int) cellInfo2.getCid();
        this.lac = cellInfo2.getLac();
    }

    TdscdmaCellRecord(CellIdentityTdscdma cellIdentityTdscdma) {
        // A null identity still yields a record, with an empty description and every field at its
        // default.
        this(cellIdentityTdscdma != null ? cellIdentityTdscdma.toString() : "");
        if (cellIdentityTdscdma != null) {
            this.cid = cellIdentityTdscdma.getCid();
            this.cpid = cellIdentityTdscdma.getCpid();
            this.uarfcn = cellIdentityTdscdma.getUarfcn();
            this.lac = cellIdentityTdscdma.getLac();
            // The string accessors are parsed with -1 passed as the default, so unparsable text
            // leaves the code marked absent.
            this.mcc = NumberParser.parseIntOrDefault(cellIdentityTdscdma.getMccString(), -1);
            this.mnc = NumberParser.parseIntOrDefault(cellIdentityTdscdma.getMncString(), -1);
            readClosedSubscriberGroup(cellIdentityTdscdma);
            readAdditionalPlmns(cellIdentityTdscdma);
        }
    }

    public TdscdmaCellRecord(CellInfoTdscdma cellInfoTdscdma) {
        this(cellInfoTdscdma.getCellIdentity());
        // Identity fields are copied first; connection status then changes only on SDK 28 or
        // later.
        updateConnectionStatus(cellInfoTdscdma);
    }
}
