/*
 * 5G NR reading that reports dBm as the signal level, with 99 meaning unknown. The per-cell
 * constructor copies ASU, dBm, the CSI and SS RSRP, RSRQ and SINR values, the level and the CSI
 * CQI table index. The device-wide constructor sets only dbm, from getGsmSignalStrength.
 * buildFields writes the description under the NR tag, followed by every numeric field.
 */
package app.cellsignal;

import android.telephony.CellSignalStrengthNr;
import android.telephony.SignalStrength;

import com.tm.util.SafeEvaluator;
import json.JsonBuilder;
import kotlin.jvm.internal.Intrinsics;
import netinfo.NetworkUtils;
import nettype.NetworkGeneration;

public final class NrSignalInfo extends CellSignalInfo {
    private int asuLevel = 99;
    private int csiCqiTableIdx = -1;
    /**
     * The CSI, SS and level fields have no initializer, so readings built from a SignalStrength
     * serialize them as 0.
     */
    private int csiRsrp;
    private int csiRsrq;
    private int csiSinr;
    private int dbm = 99;
    private int level;
    private int ssRsrp;
    private int ssRsrq;
    private int ssSinr;


    private NrSignalInfo(NetworkGeneration networkType, String str) {
        super(networkType, str);
    }


    @Override
    public JsonBuilder buildFields() {
        JsonBuilder json = super.buildFields();
        String tag = CellSignalInfo.SignalType.NR.getTag();
        Intrinsics.checkNotNullExpressionValue(tag, "getTag(...)");
        // Every numeric field is always written; only csiCqiTableIdx is dropped when it is -1.
        json.putString(tag, toString()).putInt("asu", this.asuLevel).putInt("dbm", this.dbm).putInt("csiRsrp", this.csiRsrp).putInt("csiRsrq", this.csiRsrq).putInt("csiSinr", this.csiSinr).putInt("ssRsrp", this.ssRsrp).putInt("ssRsrq", this.ssRsrq).putInt("ssSinr", this.ssSinr).putInt("level", this.level);
        int tableIdx = this.csiCqiTableIdx;
        if (tableIdx > -1) {
            json.putInt("csiCqiTableIdx", tableIdx);
        }
        Intrinsics.checkNotNull(json);
        return json;
    }

    @Override
    public int getSignalLevel() {
        return this.dbm;
    }

    @Override
    public boolean isLevelUnknown() {
        return this.dbm == 99;
    }


    public NrSignalInfo(CellSignalStrengthNr signalStrength) {
        this(NetworkUtils.getCurrentNetworkType(), signalStrength != null ? signalStrength.toString() : "");
        if (signalStrength != null) {
            this.asuLevel = signalStrength.getAsuLevel();
            this.dbm = signalStrength.getDbm();
            this.csiRsrp = signalStrength.getCsiRsrp();
            this.csiRsrq = signalStrength.getCsiRsrq();
            this.csiSinr = signalStrength.getCsiSinr();
            this.ssRsrp = signalStrength.getSsRsrp();
            this.ssRsrq = signalStrength.getSsRsrq();
            this.ssSinr = signalStrength.getSsSinr();
            this.level = signalStrength.getLevel();
            // The CSI CQI table index is only read on API 31 and above, otherwise -1
            this.csiCqiTableIdx = ((Number) SafeEvaluator.valueIfApiAtLeast(this, 31, -1, new NrCqiTableIndexLambda(signalStrength))).intValue();
       }
    }

    public NrSignalInfo(SignalStrength signalStrength, NetworkGeneration networkType) {
        this(networkType, signalStrength != null ? signalStrength.toString() : "");
        if (signalStrength != null) {
            this.dbm = signalStrength.getGsmSignalStrength();
        }
    }
}
