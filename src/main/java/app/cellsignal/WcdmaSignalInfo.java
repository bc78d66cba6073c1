/*
 * WCDMA reading that keeps ASU level and dBm, and reports dBm as the signal level. The per-cell
 * constructor copies both values, while the device-wide one takes the GSM ASU value and derives
 * dBm with the same calcDbm rule GsmSignalInfo uses. buildFields writes only ASU, under the "sg"
 * key GSM also uses, so dBm never reaches the JSON.
 */
package app.cellsignal;

import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;

import app.network.SignalStrengthParser;
import json.JsonBuilder;
import netinfo.NetworkUtils;
import nettype.NetworkGeneration;

class WcdmaSignalInfo extends CellSignalInfo {
    private int asuLevel = 99;
    /**
     * 99 marks an unknown dBm, which isLevelUnknown tests for.
     */
    private int dbm = 99;

    private WcdmaSignalInfo(NetworkGeneration networkType, String strengthStr) {
        super(networkType, strengthStr);
    }

    @Override
    JsonBuilder buildFields() {
        JsonBuilder jsonBuilder = super.buildFields();
        jsonBuilder.putInt(SignalType.WCDMA.getTag(), this.asuLevel);
        return jsonBuilder;
    }

    public int getSignalLevel() {
        return this.dbm;
    }

    public boolean isLevelUnknown() {
        return this.dbm == 99;
    }

    WcdmaSignalInfo(CellSignalStrengthWcdma signalStrength) {
        this(NetworkUtils.getCurrentNetworkType(), (signalStrength != null ? signalStrength.toString() : ""));
        if (signalStrength != null) {
            this.asuLevel = signalStrength.getAsuLevel();
            this.dbm = signalStrength.getDbm();
        }
    }

    WcdmaSignalInfo(SignalStrength signalStrength, NetworkGeneration networkType) {
        this(networkType, (signalStrength != null ? signalStrength.toString() : ""));
        if (signalStrength != null) {
            this.asuLevel = signalStrength.getGsmSignalStrength();
            this.dbm = calcDbm(signalStrength);
        }
    }

    // Converts the ASU value to dBm; out-of-range results fall back to parsing the strength string
    private int calcDbm(SignalStrength signalStrength) {
        // For example, ASU 10 gives 2*10-113 = -93 and ASU 31 gives -51, both kept; ASU 0 gives
        // -113, which fails the strict > -113 test and is replaced by the parsed value.
        int dbm = (signalStrength.getGsmSignalStrength() == -1 || signalStrength.getGsmSignalStrength() == 99) ? 99 : (signalStrength.getGsmSignalStrength() * 2) - 113;
        return (dbm < -1 && dbm > -113) ? dbm : SignalStrengthParser.parseInRange(signalStrength.toString(), -40, -113);
    }
}
