/*
 * Base for per-technology cell records, plus factories that pick a subclass from a platform
 * CellIdentity, a platform CellInfo or an app CellIdentityWrapper. When no subclass fits, they
 * fall back to a NOT_SPECIFIED record whose description is the source's toString. The constructor
 * snapshots the time and phone network state through NetworkUtils, so each record reflects the
 * moment it was built. Subclasses call super.serialize first and then add their own keys. Their
 * equals and hashCode build on this class's radio type and raw network type. Connection status
 * stays CONNECTION_UNKNOWN unless a subclass passes its CellInfo to updateConnectionStatus.
 */
package app.cell;

import android.telephony.CellIdentity;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;

import app.cellinfo.CellIdentityWrapper;
import app.cell.info.CellInfo2;
import app.cellinfo.CellInfoSample;
import app.cell.info.CdmaIdentityWrapper;
import app.compat.ServiceRegistry;
import app.device.NetworkOperatorInfo;
import nettype.NetworkGeneration;
import network.NetworkTypes;
import json.JsonBuilder;
import json.JsonSerializable;
import netinfo.NetworkUtils;
import netinfo.StorageInfo;

public class CellRecord implements JsonSerializable {

    private final RadioType radioType;
    private final long timestamp;
    private final NetworkGeneration networkType;
    private final int networkTypeRaw;
    private final int networkTypeCode;
    private final boolean dataFlag;

    /**
     * Free text written under "tostring"; it is empty when the record is built from a wrapper or
     * from no source.
     */
    private final String description;

    /**
     * Protected so subclass constructors can set it through updateConnectionStatus; while it is
     * CONNECTION_UNKNOWN, serialize omits the "conn" key.
     */
    protected ConnectionStatus connectionStatus = ConnectionStatus.CONNECTION_UNKNOWN;

    /**
     * Subclasses write the code, not the ordinal, under "t".
     */
    public enum RadioType {
        NOT_SPECIFIED(0),
        CDMA(1),
        GSM(2),
        WCDMA(3),
        LTE(4),
        NR(5),
        TDSCDMA(6);
        private final int code;

        public int getCode() {
            return this.code;
        }

        RadioType(int i) {
            this.code = i;
        }
    }

    public CellRecord(RadioType radioType, String description) {
        this.radioType = radioType;
        this.description = description;
        // All five values are read once here and never refreshed, so a record keeps its
        // construction-time network state even if it is serialized later.
        this.timestamp = StorageInfo.getCurrentTimeMillis();
        this.networkTypeRaw = NetworkUtils.getPhoneNetworkType();
        this.networkTypeCode = NetworkUtils.getMobileNetworkSubtype();
        this.networkType = NetworkUtils.getCurrentNetworkType();
        this.dataFlag = NetworkUtils.isCellularNetwork(true);
    }

    /**
     * Checks run in a fixed order and the first matching type wins. A null or unmatched identity
     * yields an unknown record with an empty description.
     */
    public static CellRecord fromIdentity(CellIdentity cellIdentity) {
        if (cellIdentity instanceof CellIdentityGsm) {
            return new GsmCellRecord((CellIdentityGsm) cellIdentity);
        }
        if (cellIdentity instanceof CellIdentityCdma) {
            return new CdmaCellRecord((CellIdentityCdma) cellIdentity);
        }
        if (cellIdentity instanceof CellIdentityWcdma) {
            return new WcdmaCellRecord((CellIdentityWcdma) cellIdentity);
        }
        if (cellIdentity instanceof CellIdentityTdscdma) {
            return new TdscdmaCellRecord((CellIdentityTdscdma) cellIdentity);
        }
        if (cellIdentity instanceof CellIdentityLte) {
            return new LteCellInfo((CellIdentityLte) cellIdentity);
        }
        // NR is accepted only when ServiceRegistry.getSdkVersion() is at least 29. Otherwise the
        // identity falls through to unknown().
        if (isNrIdentity(cellIdentity)) {
            return new NrCellInfo((CellIdentityNr) cellIdentity);
        }
        return unknown();
    }

    /**
     * Unlike fromIdentity, a CellInfo that matches no branch keeps its toString as the
     * description, through fromInfoOnly.
     */
    public static CellRecord fromCellInfo(CellInfo cellInfo) {
        if (cellInfo instanceof CellInfoGsm) {
            return new GsmCellRecord((CellInfoGsm) cellInfo);
        }
        if (cellInfo instanceof CellInfoWcdma) {
            return new WcdmaCellRecord((CellInfoWcdma) cellInfo);
        }
        if (cellInfo instanceof CellInfoLte) {
            return new LteCellInfo((CellInfoLte) cellInfo);
        }
        if (cellInfo instanceof CellInfoCdma) {
            return new CdmaCellRecord((CellInfoCdma) cellInfo);
        }
        if (CellInfoSample.isNr(cellInfo)) {
            return new NrCellInfo((CellInfoNr) cellInfo);
        }
        if (CellInfoSample.isTdscdma(cellInfo)) {
            return new TdscdmaCellRecord((CellInfoTdscdma) cellInfo);
        }
        return fromInfoOnly(cellInfo);
    }

    /**
     * A CellInfo2 carries no radio type of its own, so the subclass is chosen from the current
     * network class. Its mcc and mnc come from the current operator info, not from the wrapper.
     * For example, a 3G class whose type id equals TD_SCDMA's code gives a TdscdmaCellRecord; any
     * other 3G type gives a WcdmaCellRecord.
     */
    public static CellRecord fromWrapper(CellIdentityWrapper cellIdentityWrapper) {
        if (cellIdentityWrapper == null) {
            return unknown();
        }
        if (cellIdentityWrapper instanceof CdmaIdentityWrapper) {
            return new CdmaCellRecord((CdmaIdentityWrapper) cellIdentityWrapper);
        }
        if (cellIdentityWrapper instanceof CellInfo2) {
            CellInfo2 cellInfo2 = (CellInfo2) cellIdentityWrapper;
            NetworkOperatorInfo cellularConnectionInfo = NetworkUtils.getCellularConnectionInfo();
            int mcc = cellularConnectionInfo.getMcc();
            int mnc = cellularConnectionInfo.getMnc();
            NetworkGeneration currentNetworkType = NetworkUtils.getCurrentNetworkType();
            switch (currentNetworkType.getNetworkClass()) {
                case CLASS_2G:
                    return new GsmCellRecord(cellInfo2, mcc, mnc);
                case CLASS_3G:
                    if (currentNetworkType.getNetworkTypeId() == NetworkTypes.NetworkTypeEnum.TD_SCDMA.getCode()) {
                        return new TdscdmaCellRecord(cellInfo2, mcc, mnc);
                    }
                    return new WcdmaCellRecord(cellInfo2, mcc, mnc);
                case CLASS_4G:
                    return new LteCellInfo(cellInfo2, mcc, mnc);
                case CLASS_5G:
                    return new NrCellInfo(cellInfo2, mcc, mnc);
                default:
                    // Network classes outside 2G to 5G keep the wrapper's toString in a
                    // NOT_SPECIFIED record.
                    return fromWrapperOnly(cellIdentityWrapper);
            }
        }
        return fromWrapperOnly(cellIdentityWrapper);
    }

    private static boolean isNrIdentity(CellIdentity cellIdentity) {
        return ServiceRegistry.getSdkVersion() >= 29 && (cellIdentity instanceof CellIdentityNr);
    }

    public static CellRecord unknown() {
        return create(null, null);
    }

    private static CellRecord create(CellInfo cellInfo, CellIdentityWrapper cellIdentityWrapper) {
        // Description precedence is the CellInfo text, then the wrapper text, then an empty
        // string.
        return new CellRecord(RadioType.NOT_SPECIFIED, cellInfo != null ? cellInfo.toString() : cellIdentityWrapper != null ? cellIdentityWrapper.toString() : "");
    }

    private static CellRecord fromInfoOnly(CellInfo cellInfo) {
        return create(cellInfo, null);
    }

    private static CellRecord fromWrapperOnly(CellIdentityWrapper cellIdentityWrapper) {
        return create(null, cellIdentityWrapper);
    }

    @Override // json.JsonSerializable
    public void serialize(JsonBuilder jsonBuilder) {
        // Every key except "ntss" comes from the construction-time snapshot.
        jsonBuilder.putLong("ts", this.timestamp).putInt("ntt", this.networkType.getNetworkTypeId()).putInt("ntraw", this.networkTypeRaw).putInt("ntc", this.networkTypeCode);
        if (ServiceRegistry.isSdkAtLeast(30)) {
            // Read live at serialize time, so this value can differ between two serializations of
            // the same record.
            jsonBuilder.putInt("ntss", NetworkUtils.getNrRegistrationState());
        }
        jsonBuilder.putBoolean("mc", this.dataFlag).putString("tostring", this.description);
        if (this.connectionStatus != ConnectionStatus.CONNECTION_UNKNOWN) {
            jsonBuilder.putInt("conn", this.connectionStatus.getCode());
        }
    }

    /**
     * Compares only radio type and raw network type; timestamp, description, data flag and
     * connection status are ignored. Two snapshots of one cell taken at different times therefore
     * stay equal when the subclass fields also match.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CellRecord cellRecord = (CellRecord) obj;
        if (this.radioType != cellRecord.radioType) {
            return false;
        }
        return this.networkTypeRaw == cellRecord.networkTypeRaw;
    }

    /**
     * Uses only networkTypeRaw, which equals also compares, so equal records share a hash.
     */
    public int hashCode() {
        return this.networkTypeRaw;
    }

    public RadioType getRadioType() {
        return this.radioType;
    }

    /**
     * Default for records without operator codes; the GSM, WCDMA and TD-SCDMA records override
     * this and getMnc.
     */
    public int getMcc() {
        return -1;
    }

    public int getMnc() {
        return -1;
    }

    public NetworkGeneration getNetworkType() {
        return this.networkType;
    }

    enum ConnectionStatus {
        CONNECTION_NONE(0),
        CONNECTION_PRIMARY_SERVING(1),
        CONNECTION_SECONDARY_SERVING(2),
        CONNECTION_UNKNOWN(Integer.MAX_VALUE);
        private final int code;

        ConnectionStatus(int i) {
            this.code = i;
        }

        /**
         * Only 0, 1 and 2 map to a known status; any other code, negative ones included, gives
         * CONNECTION_UNKNOWN.
         */
        static ConnectionStatus fromCode(int i) {
            if (i == 0) {
                return CONNECTION_NONE;
            }
            if (i == 1) {
                return CONNECTION_PRIMARY_SERVING;
            }
            if (i == 2) {
                return CONNECTION_SECONDARY_SERVING;
            }
            return CONNECTION_UNKNOWN;
        }

        int getCode() {
            return this.code;
        }
    }

    protected void updateConnectionStatus(CellInfo cellInfo) {
        // Below SDK 28 the status is left as it was, so the record serializes without "conn".
        if (ServiceRegistry.isSdkAtLeast(28)) {
            this.connectionStatus = ConnectionStatus.fromCode(cellInfo.getCellConnectionStatus());
        }
    }
}
