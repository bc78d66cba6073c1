/*
 * TD-SCDMA reading that reports dBm as the signal level. The per-cell constructor copies ASU, dBm,
 * RSCP and level, while the device-wide constructor sets only ASU, from getGsmSignalStrength.
 * buildFields writes the description under the TD-SCDMA tag followed by all four numbers.
 */
package app.cellsignal;

import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.SignalStrength;

import json.JsonBuilder;
import netinfo.NetworkUtils;
import nettype.NetworkGeneration;

public class TdscdmaSignalInfo extends CellSignalInfo {
    private int asuLevel = 99;
    private int dbm = 99;
    private int level;
    private int rscp;

    private TdscdmaSignalInfo(NetworkGeneration networkType, String str) {
        super(networkType, str);
    }


    @Override
    JsonBuilder buildFields() {
        JsonBuilder jsonBuilder = super.buildFields();
        jsonBuilder.putString(SignalType.TDSCDMA.getTag(), toString());
        // RSCP is written under the key "rcsp", and level is 0 when it was never set.
        jsonBuilder.putInt("asu", this.asuLevel).putInt("dbm", this.dbm).putInt("rcsp", this.rscp).putInt("level", this.level);
        return jsonBuilder;
    }

    @Override
    public int getSignalLevel() {
        return this.dbm;
    }

    @Override
    public boolean isLevelUnknown() {
        return this.dbm == 99;
    }

    TdscdmaSignalInfo(CellSignalStrengthTdscdma signalStrength) {
        this(NetworkUtils.getCurrentNetworkType(), (signalStrength != null ? signalStrength.toString() : ""));
        if (signalStrength != null) {
            this.asuLevel = signalStrength.getAsuLevel();
            this.dbm = signalStrength.getDbm();
            this.rscp = signalStrength.getRscp();
            this.level = signalStrength.getLevel();
        }
    }

    TdscdmaSignalInfo(SignalStrength signalStrength, NetworkGeneration networkType) {
        this(networkType, (signalStrength != null ? signalStrength.toString() : ""));
        if (signalStrength != null) {
            // dbm stays 99 on this path, so isLevelUnknown is true for every reading built from a
            // SignalStrength.
            this.asuLevel = signalStrength.getGsmSignalStrength();
        }
    }
}
