/*
 * Builds a CDMA cell snapshot from a platform CellIdentityCdma, a CellInfoCdma (which also sets
 * connection status) or a CdmaIdentityWrapper, and writes it as JSON after the common CellRecord
 * keys. Equality and hashing extend the base comparison of radio type and raw network type with
 * the base station, network and system ids. Latitude and longitude are serialized but take no part
 * in equals or hashCode.
 */
package app.cell;

import android.telephony.CellIdentityCdma;
import android.telephony.CellInfoCdma;

import app.cell.info.CdmaIdentityWrapper;
import json.JsonBuilder;

public class CdmaCellRecord extends CellRecord {
    /**
     * The ids stay -1 and the coordinates 0 until one of the package constructors copies them from
     * its source; the private constructor only passes the description up.
     */
    private int basestationId = -1;
    private int networkId = -1;
    private int systemId = -1;
    private int latitude = 0;
    private int longitude = 0;

    private CdmaCellRecord(String str) {
        super(RadioType.CDMA, str);
    }

    @Override // app.cell.CellRecord, json.JsonSerializable
    public void serialize(JsonBuilder jsonBuilder) {
        super.serialize(jsonBuilder);
        // Key "t" carries the radio type code, 1 for CDMA. This class does not override getMcc or
        // getMnc, so CDMA records report -1 for both.
        jsonBuilder.putInt("t", getRadioType().getCode()).putInt("bi", this.basestationId).putInt("ni", this.networkId).putInt("si", this.systemId).putInt("la", this.latitude).putInt("lo", this.longitude);
    }

    @Override // app.cell.CellRecord
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass() || !super.equals(obj)) {
            return false;
        }
        CdmaCellRecord cdmaCellRecord = (CdmaCellRecord) obj;
        if (this.basestationId != cdmaCellRecord.basestationId) {
            return false;
        }
        if (this.networkId != cdmaCellRecord.networkId) {
            return false;
        }
        return this.systemId == cdmaCellRecord.systemId;
    }

    @Override // app.cell.CellRecord
    public int hashCode() {
        // Uses the same fields as equals, so equal records hash alike; latitude and longitude are
        // left out to match.
        return (((((super.hashCode() * 31) + this.basestationId) * 31) + this.networkId) * 31) + this.systemId;
    }

    @Override
    public String toString() {
        JsonBuilder jsonBuilder = new JsonBuilder();
        serialize(jsonBuilder);
        return jsonBuilder.toString();
    }

    CdmaCellRecord(CdmaIdentityWrapper cdmaIdentityWrapper) {
        // A wrapper gives no platform text, so the description is empty.
        this("");
        this.basestationId = cdmaIdentityWrapper.getBasestationId();
        this.networkId = cdmaIdentityWrapper.getNetworkId();
        this.systemId = cdmaIdentityWrapper.getSystemId();
        this.latitude = cdmaIdentityWrapper.getLatitude();
        this.longitude = cdmaIdentityWrapper.getLongitude();
    }

    CdmaCellRecord(CellIdentityCdma cellIdentityCdma) {
        this(cellIdentityCdma.toString());
        this.basestationId = cellIdentityCdma.getBasestationId();
        this.networkId = cellIdentityCdma.getNetworkId();
        this.systemId = cellIdentityCdma.getSystemId();
        this.latitude = cellIdentityCdma.getLatitude();
        this.longitude = cellIdentityCdma.getLongitude();
    }

    public CdmaCellRecord(CellInfoCdma cellInfoCdma) {
        // Identity fields are copied first, then the connection status is read from the
        // CellInfoCdma; it changes only on SDK 28 or later.
        this(cellInfoCdma.getCellIdentity());
        updateConnectionStatus(cellInfoCdma);
    }
}
