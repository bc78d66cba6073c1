package app.cell.info;

import app.cellinfo.CellIdentityWrapper;
import app.device.NetworkOperatorInfo;

/**
 * Identity of a CDMA cell: base station, network and system id, and the base station position
 * (in units of 0.25 seconds, as the platform gives it).
 */
public class CdmaIdentityWrapper extends CellIdentityWrapper {

    private final int basestationId;
    private final int networkId;
    private final int systemId;
    private final int latitude;
    private final int longitude;

    public CdmaIdentityWrapper(NetworkOperatorInfo operator, int networkType, int basestationId, int networkId, int systemId, int latitude, int longitude) {
        super(operator, networkType);
        this.basestationId = basestationId;
        this.networkId = networkId;
        this.systemId = systemId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getBasestationId() {
        return basestationId;
    }

    /** The base station id is the CDMA cell id. */
    @Override
    public long getCellId() {
        return basestationId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getSystemId() {
        return systemId;
    }

    public int getLatitude() {
        return latitude;
    }

    public int getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        CdmaIdentityWrapper other = (CdmaIdentityWrapper) o;
        return basestationId == other.basestationId && networkId == other.networkId && systemId == other.systemId
                && latitude == other.latitude && longitude == other.longitude;
    }

    @Override
    public int hashCode() {
        return ((super.hashCode() * 31 + basestationId) * 31 + networkId) * 31 + systemId;
    }

    @Override
    public String toString() {
        return super.toString() + "bid{" + basestationId + "}nid{" + networkId + "}sid{" + systemId + "}";
    }
}
