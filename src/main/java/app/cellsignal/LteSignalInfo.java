/*
 * LTE reading that reports RSRP as the signal level and also keeps timing advance and CQI table
 * index. The private constructor sets unknown markers (99, -1, -1) that the public constructors
 * then overwrite. The per-cell constructor fills all three values, while the device-wide one sets
 * only the level. buildFields writes the description under the LTE tag plus the known optional
 * fields.
 */
package app.cellsignal;

import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;

import app.network.SignalStrengthParser;
import com.tm.util.SafeEvaluator;
import json.JsonBuilder;
import kotlin.jvm.internal.Intrinsics;
import netinfo.NetworkUtils;
import nettype.NetworkGeneration;

public final class LteSignalInfo extends CellSignalInfo {
    private int cqiTableIdx;
    private int signalLevel;
    private int timingAdvance;


    private LteSignalInfo(NetworkGeneration networkType, String str) {
        super(networkType, str);
        this.cqiTableIdx = -1;
        this.timingAdvance = -1;
        this.signalLevel = 99;
    }

    @Override
    public JsonBuilder buildFields() {
        JsonBuilder json = super.buildFields();
        String tag = SignalType.LTE.getTag();
        Intrinsics.checkNotNullExpressionValue(tag, "getTag(...)");
        // The LTE tag holds the whole platform description text rather than a number.
        json.putString(tag, toString());
        int ta = this.timingAdvance;
        // -1 means the value was not read, and such fields are left out of the JSON.
        if (ta > -1) {
            json.putInt("ta", ta);
        }
        int tableIdx = this.cqiTableIdx;
        if (tableIdx > -1) {
            json.putInt("cqiTableIdx", tableIdx);
        }
        Intrinsics.checkNotNull(json);
        return json;
    }

    @Override
    public int getSignalLevel() {
        return this.signalLevel;
    }

    @Override
    public boolean isLevelUnknown() {
        return this.signalLevel == 99;
    }


    public LteSignalInfo(CellSignalStrengthLte signalStrength) {
        this(NetworkUtils.getCurrentNetworkType(), signalStrength != null ? signalStrength.toString() : "");
        if (signalStrength != null) {
            // Per-cell RSRP comes from SignalStrengthParser.getLteRsrp, while the device-wide
            // constructor uses SignalStrengthParser.getSignalLevel instead.
            this.signalLevel = SignalStrengthParser.getLteRsrp(signalStrength);
            this.timingAdvance = signalStrength.getTimingAdvance();
            // The CQI table index is only read on API 31 and above, otherwise -1
            this.cqiTableIdx = ((Number) SafeEvaluator.valueIfApiAtLeast(this, 31, -1, new LteCqiTableIndexLambda(signalStrength))).intValue();
        }
    }

    public LteSignalInfo(SignalStrength signalStrength, NetworkGeneration networkType) {
        this(networkType, signalStrength != null ? signalStrength.toString() : "");
        if (signalStrength != null) {
            this.signalLevel = SignalStrengthParser.getSignalLevel(signalStrength);
        }
    }
}
