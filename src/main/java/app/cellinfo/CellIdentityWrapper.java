package app.cellinfo;

import android.os.Build;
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
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.HashSet;
import java.util.Set;

import app.cell.info.CdmaIdentityWrapper;
import app.cell.info.CellInfo2;
import app.device.NetworkOperatorInfo;
import app.sim.ServiceTypeResolver;
import netinfo.StorageInfo;

/**
 * The serving cell's identity, taken either from a CellInfo (API 17+) or from the legacy
 * CellLocation. GSM-family cells (GSM, WCDMA, TD-SCDMA, LTE, NR) are CellInfo2, CDMA cells are
 * CdmaIdentityWrapper, and an unknown cell is a plain CellIdentityWrapper.
 */
public class CellIdentityWrapper {

    private final long timestamp;
    private final NetworkOperatorInfo operator;
    private final int networkType;
    private final Set<CellInfoSample.RadioType> sampleTypes;

    /**
     * Unknown cell: no operator, network type unknown.
     */
    public CellIdentityWrapper() {
        this(new NetworkOperatorInfo(NetworkOperatorInfo.OperatorNetworkType.UNKNOWN), TelephonyManager.NETWORK_TYPE_UNKNOWN);
    }

    protected CellIdentityWrapper(NetworkOperatorInfo operator, int networkType) {
        this.timestamp = StorageInfo.getCurrentTimeMillis();
        this.operator = operator;
        this.networkType = networkType;
        // The service types (voice/data) come from the operator, as for CellSignalInfo.
        this.sampleTypes = new HashSet<>();
        Set<?> types = operator.isValid() ? ServiceTypeResolver.getServiceTypes(operator) : null;
        if (types == null || types.isEmpty()) {
            this.sampleTypes.add(CellInfoSample.RadioType.UNKNOWN);
        } else {
            for (Object type : types) {
                this.sampleTypes.add((CellInfoSample.RadioType) type);
            }
        }
    }

    /**
     * Builds the wrapper from a registered cell. A null or unsupported cell gives an unknown cell.
     */
    @SuppressWarnings("deprecation")
    public static CellIdentityWrapper fromCellInfo(CellInfo cellInfo) {
        if (cellInfo instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) cellInfo).getCellIdentity();
            return new CellInfo2(operator(id.getMcc(), id.getMnc()), TelephonyManager.NETWORK_TYPE_GSM, id.getCid(), id.getLac(), -1);
        }
        if (cellInfo instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) cellInfo).getCellIdentity();
            return new CellInfo2(operator(id.getMcc(), id.getMnc()), TelephonyManager.NETWORK_TYPE_UMTS, id.getCid(), id.getLac(), id.getPsc());
        }
        if (cellInfo instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) cellInfo).getCellIdentity();
            return new CellInfo2(operator(id.getMcc(), id.getMnc()), TelephonyManager.NETWORK_TYPE_LTE, id.getCi(), id.getTac(), -1);
        }
        if (cellInfo instanceof CellInfoCdma) {
            CellIdentityCdma id = ((CellInfoCdma) cellInfo).getCellIdentity();
            return new CdmaIdentityWrapper(new NetworkOperatorInfo(NetworkOperatorInfo.OperatorNetworkType.NETWORK), TelephonyManager.NETWORK_TYPE_CDMA,
                    id.getBasestationId(), id.getNetworkId(), id.getSystemId(), id.getLatitude(), id.getLongitude());
        }
        if (Build.VERSION.SDK_INT >= 29) {
            if (cellInfo instanceof CellInfoNr) {
                CellIdentityNr id = (CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity();
                return new CellInfo2(operator(id.getMccString(), id.getMncString()), TelephonyManager.NETWORK_TYPE_NR, id.getNci(), id.getTac(), -1);
            }
            if (cellInfo instanceof CellInfoTdscdma) {
                CellIdentityTdscdma id = ((CellInfoTdscdma) cellInfo).getCellIdentity();
                return new CellInfo2(operator(id.getMccString(), id.getMncString()), TelephonyManager.NETWORK_TYPE_TD_SCDMA, id.getCid(), id.getLac(), -1);
            }
        }
        return new CellIdentityWrapper();
    }

    /**
     * Builds the wrapper from the legacy cell location and the operator it was read with.
     */
    public static CellIdentityWrapper fromLocation(CellLocation cellLocation, NetworkOperatorInfo operator) {
        if (cellLocation instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation) cellLocation;
            return new CellInfo2(operator, TelephonyManager.NETWORK_TYPE_UNKNOWN, gsm.getCid(), gsm.getLac(), gsm.getPsc());
        }
        if (cellLocation instanceof CdmaCellLocation) {
            CdmaCellLocation cdma = (CdmaCellLocation) cellLocation;
            return new CdmaIdentityWrapper(operator, TelephonyManager.NETWORK_TYPE_CDMA, cdma.getBaseStationId(), cdma.getNetworkId(),
                    cdma.getSystemId(), cdma.getBaseStationLatitude(), cdma.getBaseStationLongitude());
        }
        return new CellIdentityWrapper();
    }

    private static NetworkOperatorInfo operator(int mcc, int mnc) {
        NetworkOperatorInfo info = new NetworkOperatorInfo(NetworkOperatorInfo.OperatorNetworkType.NETWORK);
        // Integer.MAX_VALUE is the platform's "unavailable".
        if (mcc != Integer.MAX_VALUE && mnc != Integer.MAX_VALUE) {
            info.withMcc(mcc).withMnc(mnc);
        }
        return info;
    }

    private static NetworkOperatorInfo operator(String mcc, String mnc) {
        NetworkOperatorInfo info = new NetworkOperatorInfo(NetworkOperatorInfo.OperatorNetworkType.NETWORK);
        if (mcc != null && mnc != null) {
            info.withOperatorCode(mcc + mnc);
        }
        return info;
    }

    /**
     * When the identity was read (StorageInfo.getCurrentTimeMillis()).
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Id of the cell; -1 for an unknown cell.
     */
    public long getCellId() {
        return -1L;
    }

    public NetworkOperatorInfo getOperator() {
        return operator;
    }

    /**
     * TelephonyManager.NETWORK_TYPE_* of the cell, NETWORK_TYPE_UNKNOWN when not known.
     */
    public int getNetworkType() {
        return networkType;
    }

    public Set<CellInfoSample.RadioType> getSampleTypes() {
        return sampleTypes;
    }

    public boolean hasSampleType(CellInfoSample.RadioType type) {
        return sampleTypes.contains(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        CellIdentityWrapper other = (CellIdentityWrapper) o;
        return networkType == other.networkType && operator.getMccMnc().equals(other.operator.getMccMnc());
    }

    @Override
    public int hashCode() {
        return 31 * operator.getMccMnc().hashCode() + networkType;
    }

    @Override
    public String toString() {
        return "op{" + operator.getMccMnc() + "}nt{" + networkType + "}";
    }
}
