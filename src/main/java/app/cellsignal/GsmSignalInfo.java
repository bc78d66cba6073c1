/*
 * GSM reading that keeps ASU level, dBm and timing advance, and reports dBm as the signal level.
 * The per-cell constructor copies the platform values, while the device-wide constructor derives
 * dBm from the GSM ASU value through calcDbm and leaves timing advance at -1. buildFields writes
 * ASU under "sg" and adds "ta" only when it is known.
 */
package app.cellsignal;

import android.telephony.CellSignalStrengthGsm;
import android.telephony.SignalStrength;

import app.compat.ServiceRegistry;
import app.network.SignalStrengthParser;
import json.JsonBuilder;
import netinfo.NetworkUtils;
import nettype.NetworkGeneration;

class GsmSignalInfo extends CellSignalInfo {
    /**
     * 99 marks an unknown value; isLevelUnknown compares dbm against it.
     */
    private int asuLevel = 99;
    private int dbm = 99;
    private int timingAdvance = -1;

    private GsmSignalInfo(NetworkGeneration networkType, String strengthStr) {
        super(networkType, strengthStr);
    }

    @Override
    JsonBuilder buildFields() {
        JsonBuilder jsonBuilder = super.buildFields();
        jsonBuilder.putInt(SignalType.GSM.getTag(), this.asuLevel);
        // timingAdvance stays -1 from the device-wide constructor and below SDK 26, so "ta" is
        // then omitted.
        if (this.timingAdvance > -1) {
            jsonBuilder.putInt("ta", this.timingAdvance);
        }
        return jsonBuilder;
    }

    public int getSignalLevel() {
        return this.dbm;
    }

    public boolean isLevelUnknown() {
        return this.dbm == 99;
    }

    GsmSignalInfo(CellSignalStrengthGsm signalStrength) {
        this(NetworkUtils.getCurrentNetworkType(), (signalStrength != null ? signalStrength.toString() : ""));
        if (signalStrength != null) {
            this.asuLevel = signalStrength.getAsuLevel();
            this.dbm = signalStrength.getDbm();
            readTimingAdvance(signalStrength);
        }
    }

    GsmSignalInfo(SignalStrength signalStrength, NetworkGeneration networkType) {
        this(networkType, (signalStrength != null ? signalStrength.toString() : ""));
        if (signalStrength != null) {
            this.asuLevel = signalStrength.getGsmSignalStrength();
            this.dbm = calcDbm(signalStrength);
        }
    }

    // Converts the ASU value to dBm; out-of-range results fall back to parsing the strength string
    private int calcDbm(SignalStrength signalStrength) {
        // dBm is 2*ASU-113, so ASU 20 gives -73 and is kept; ASU -1 or 99 gives 99. Only results
        // strictly between -113 and -1 survive, so ASU 0 (-113) and the 99 marker both go to
        // parseInRange on the toString text with bounds -40 and -113.
        int dbm = (signalStrength.getGsmSignalStrength() == -1 || signalStrength.getGsmSignalStrength() == 99) ? 99 : (signalStrength.getGsmSignalStrength() * 2) - 113;
        return (dbm < -1 && dbm > -113) ? dbm : SignalStrengthParser.parseInRange(signalStrength.toString(), -40, -113);
    }

    private void readTimingAdvance(CellSignalStrengthGsm cellSignalStrengthGsm) {
        // Timing advance is read only when getSdkVersion() is at least 26; otherwise it stays -1.
        if (ServiceRegistry.getSdkVersion() >= 26) {
            this.timingAdvance = cellSignalStrengthGsm.getTimingAdvance();
        }
    }
}
