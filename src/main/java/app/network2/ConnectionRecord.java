/*
 * Value holder for one connection-test outcome with its cell and location context.
 * ConnectionSetups.logCellSnapshot sets the package-private fields directly and passes the record
 * to the monitoring database. Outside the package only the getters are public, so it can be read
 * but not changed there.
 */
package app.network2;

import app.cellinfo.CellIdentityWrapper;

public final class ConnectionRecord {
    /**
     * The wrapper created here is replaced by logCellSnapshot, with null when cell location is not
     * permitted.
     */
    CellIdentityWrapper cellLocation = new CellIdentityWrapper();
    String cellName;
    int networkType;
    int cellId;
    long timestamp;

    public CellIdentityWrapper getCellLocation() {
        return cellLocation;
    }

    int signalStrength;
    /**
     * Holds coordinates packed by DataCodec.packCoordinates, or 0 when no location younger than
     * two minutes exists.
     */
    long locationKey;
    String provider;
    /**
     * logCellSnapshot fills latency from the TCP handshake duration, jitter from the result's
     * error code and packetLoss from the HTTP status code.
     */
    int latency;
    int jitter;
    int packetLoss;

    public int getLatency() {
        return latency;
    }

    public int getJitter() {
        return jitter;
    }

    public long getLocationKey() {
        return locationKey;
    }

    public int getPacketLoss() {
        return packetLoss;
    }

    public String getCellName() {
        return cellName;
    }

    public int getCellId() {
        return cellId;
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
