/*
 * Holds CDMA and EV-DO readings taken either from one cell's CellSignalStrengthCdma or from a
 * device-wide SignalStrength, and reports one of them as the signal level according to the network
 * type. Both package constructors delegate to the private one, which hands the type and the
 * source's toString text to CellSignalInfo, and then copy the five readings when the source is
 * non-null. buildFields appends these readings to the base JSON fields.
 */
package app.cellsignal;

import android.telephony.CellSignalStrengthCdma;
import android.telephony.SignalStrength;

import json.JsonBuilder;
import netinfo.NetworkUtils;
import nettype.NetworkGeneration;

import java.util.Collections;

class CdmaSignalInfo extends CellSignalInfo {

    /**
     * Each reading stays -1 when the constructor's source is null.
     */
    private int cdmaDbm = -1;
    private int cdmaEcio = -1;
    private int evdoDbm = -1;
    private int evdoEcio = -1;
    private int evdoSnr = -1;

    private CdmaSignalInfo(NetworkGeneration networkType, String strengthStr) {
        super(networkType, strengthStr);
    }

    @Override
    JsonBuilder buildFields() {
        JsonBuilder jsonInfo = super.buildFields();
        // The CDMA tag maps to a one-element list whose single array is [cdmaDbm, evdoDbm].
        jsonInfo.putList(SignalType.CDMA.getTag(), Collections.singletonList(new int[]{this.cdmaDbm, this.evdoDbm}));
        jsonInfo.putInt("cdmaecio", this.cdmaEcio)
                .putInt("evdocio", this.evdoEcio)
                .putInt("evdosnr", this.evdoSnr);
        return jsonInfo;
    }

    /**
     * EV-DO types report evdoDbm, 1xRTT and CDMA report cdmaDbm, and any other type returns 99,
     * the value isLevelUnknown tests for.
     */
    public int getSignalLevel() {
        switch (getNetworkType().getType()) {
            case EVDO_0:
            case EVDO_A:
            case EVDO_B:
                return evdoDbm;
            case RTT:
            case CDMA:
                return cdmaDbm;
            default:
                return 99;
        }
    }

    public boolean isLevelUnknown() {
        return getSignalLevel() == 99;
    }

    CdmaSignalInfo(CellSignalStrengthCdma cdmaSignalStrength) {
        // The network type comes from NetworkUtils at construction time, not from the cell being
        // read.
        this(NetworkUtils.getCurrentNetworkType(),  (cdmaSignalStrength != null ? cdmaSignalStrength.toString() : ""));
        if (cdmaSignalStrength != null) {
            this.evdoDbm = cdmaSignalStrength.getEvdoDbm();
            this.evdoEcio = cdmaSignalStrength.getEvdoEcio();
            this.evdoSnr = cdmaSignalStrength.getEvdoSnr();
            this.cdmaDbm = cdmaSignalStrength.getCdmaDbm();
            this.cdmaEcio = cdmaSignalStrength.getCdmaEcio();
        }
    }

    CdmaSignalInfo(SignalStrength signalStrength, NetworkGeneration networkType) {
        this(networkType, (signalStrength != null ? signalStrength.toString() : ""));
        if (signalStrength != null) {
            this.cdmaDbm = signalStrength.getCdmaDbm();
            this.cdmaEcio = signalStrength.getCdmaEcio();
            this.evdoDbm = signalStrength.getEvdoDbm();
            this.evdoEcio = signalStrength.getEvdoEcio();
            this.evdoSnr = signalStrength.getEvdoSnr();
        }
    }
}
