/*
 * Base for per-technology signal readings; each instance records, once at construction, the
 * network type, a description string, a capture time from StorageInfo, the cellular connection
 * info and the service types resolved from that info. Subclasses supply getSignalLevel and
 * isLevelUnknown and extend buildFields, and toJson nests whatever buildFields returns under
 * "rosig". The static from... methods forward to SignalInfoFactory, which chooses the subclass.
 * timestampMillis starts at -1 and changes only through setTimestampMillis.
 */
package app.cellsignal;

import android.telephony.CellInfo;
import android.telephony.SignalStrength;

import app.device.NetworkOperatorInfo;
import app.sim.ServiceTypeResolver;
import app.cellinfo.CellInfoSample;
import json.JsonBuilder;
import netinfo.NetworkUtils;
import netinfo.StorageInfo;
import nettype.NetworkGeneration;

import java.util.HashSet;

public abstract class CellSignalInfo {

    /**
     * Each constant carries the JSON key its subclass writes; GSM and WCDMA share "sg".
     */
    enum SignalType {
        UNKNOWN("na"),
        GSM("sg"),
        WCDMA("sg"),
        LTE("LTEsig2"),
        CDMA("s1"),
        NR("NRsig"),
        TDSCDMA("TDSCDMAsig");

        private String tag;

        SignalType(String tag) {
            this.tag = tag;
        }

        String getTag() {
            return tag;
        }
    }


    private final String description;
    private final NetworkGeneration networkType;
    private NetworkOperatorInfo location;
    private HashSet sampleTypes;
    private final long timestamp;
    private long timestampMillis;

    /**
     * location is read before the service types because ServiceTypeResolver derives them from it.
     */
    CellSignalInfo(NetworkGeneration networkType, String description) {
        sampleTypes = new HashSet();
        this.timestampMillis = -1L;
        this.networkType = networkType;
        this.description = description;
        sampleTypes.add(CellInfoSample.RadioType.UNKNOWN);
        this.timestamp = StorageInfo.getCurrentTimeMillis();
        this.location = NetworkUtils.getCellularConnectionInfo();
        this.sampleTypes = ServiceTypeResolver.getServiceTypes(this.location);
    }

    public abstract int getSignalLevel();

    public abstract boolean isLevelUnknown();


    public static CellSignalInfo fromCellInfo(CellInfo info) { return SignalInfoFactory.fromCellInfo(info); }

    public static CellSignalInfo fromSignalStrength(SignalStrength strength) {
        return SignalInfoFactory.fromSignalStrength(strength);
    }

    public static CellSignalInfo getUnknown() { return SignalInfoFactory.createUnknown(); }

    /**
     * Subclass keys end up inside the nested object, for example
     * {"rosig":{"ts":...,"nwt":...,"sg":...}}.
     */
    public JsonBuilder toJson() {
        JsonBuilder jsonInfo = new JsonBuilder();
        jsonInfo.putObject("rosig", buildFields());

        return jsonInfo;
    }

    /**
     * Subclasses call this first and append their own keys; "tsOs" is -1 unless setTimestampMillis
     * was called.
     */
    JsonBuilder buildFields() {
        JsonBuilder jsonInfo = new JsonBuilder();
        jsonInfo.putTime("ts", timestamp).putLong("tsOs", timestampMillis).putInt("nwt", networkType.getTypeCode())
                .putInt("ntraw", networkType.getRawType())
                .putString("tostring", description);

        return jsonInfo;
    }

    public NetworkOperatorInfo getLocation() {
        return location;
    }

    public NetworkGeneration getNetworkType() {
        return networkType;
    }

    /**
     * Returns the field itself, so changes made by a caller are seen by hasSampleType.
     */
    public HashSet getSampleTypes() {
        return sampleTypes;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean hasSampleType(CellInfoSample.RadioType type) {
        return sampleTypes.contains(type);
    }

    public void setLocation(NetworkOperatorInfo networkOperatorInfo) {
        this.location = networkOperatorInfo;
    }

    public void setTimestampMillis(long millis) {
        this.timestampMillis = millis;
    }

    /**
     * Returns the raw platform description, which the LTE, NR and TD-SCDMA subclasses also write
     * as their tag value.
     */
    public String toString() {
        return description;
    }
}
