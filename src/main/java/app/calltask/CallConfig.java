/*
 * Stores the settings of a call test as keyed properties in the inherited PropertyMap, and every
 * setter and getter pair uses the same "core.call.*" key. readJson copies only the keys present in
 * a JSONObject into the map, and toJson writes every key back out with the same names.
 * writeCallConfig builds a compact "callCfg" object whose duration and number come from either the
 * MO or the MT fields, depending on the call type. The call type is stored as its enum ordinal,
 * and reading it back indexes CallType.values().
 */
package app.calltask;

import android.text.TextUtils;

import json.JsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import com.tm.monitoring.RoMonitor;
import com.tm.util.PropertyMap;

public class CallConfig extends PropertyMap {
    /**
     * Ordinal 0, because MO_CALL is the first constant; it is used whenever "core.call.gen" is
     * absent.
     */
    private static final int defaultCallType = CallType.MO_CALL.ordinal();
    /**
     * Single shared one-element fallback, so an unset MT list reads as one empty number, not as an
     * empty array.
     */
    private static final String[] emptyNumbers = {""};

    public void setMoNumber(String number) {
        put("core.call.mo.num", number);
    }

    public void setMtDuration(long duration) {
        put("core.call.mt.dur", duration);
    }

    public void setMtNumbers(String[] numbers) {
        put("core.call.mt.num", numbers);
    }

    /**
     * Only the pair matching the call type is written. MT numbers are joined with "|", so
     * {"111","222"} becomes "111|222", and the emptyNumbers fallback yields "".
     */
    void writeCallConfig(JsonBuilder builder) {
        long dur;
        String num;
        JsonBuilder jCallCfg = new JsonBuilder();
        jCallCfg.putInt("ct", getCallType().ordinal()).putBoolean("mute", isMuted()).putInt("bl", getBatteryLimit());

        if (getCallType() == CallType.MO_CALL) {
            dur = getMoDuration();
            num = getMoNumber();
        } else {
            dur = getMtDuration();
            num = TextUtils.join("|", getMtNumbers());
        }
        jCallCfg.putLong("dur", dur).putString("msisdn", num);
        builder.putObject("callCfg", jCallCfg);
    }

    /**
     * Keys missing from json leave their current values untouched. Any exception, such as an
     * out-of-range call type ordinal, is logged, and the keys after it are skipped while those
     * already applied stay set.
     */
    public void readJson(JSONObject json) {
        try {
            if (json == null || json.length() <= 0)
                return;
            if (json.has("core.call.gen"))
                setCallType(CallType.values()[json.optInt("core.call.gen", defaultCallType)]);
            if (json.has("core.call.mo.dur"))
                setMoDuration(json.optLong("core.call.mo.dur", 0));
            if (json.has("core.call.mo.num"))
                setMoNumber(json.optString("core.call.mo.num", ""));
            if (json.has("core.call.mt.dur"))
                setMtDuration(json.optLong("core.call.mt.dur", 0));
            if (json.has("core.call.mt.num")) {
                try {
                    // A JSONArray from parsed text is copied into a String[]; any other value that
                    // is not a String[] falls back to emptyNumbers.
                    Object mtNum = json.opt("core.call.mt.num");
                    if (mtNum instanceof JSONArray) {
                        JSONArray mtArray = (JSONArray) mtNum;
                        String[] numbers = new String[mtArray.length()];
                        for (int i = 0; i < numbers.length; i++) {
                            numbers[i] = mtArray.optString(i, "");
                        }
                        setMtNumbers(numbers);
                    } else {
                        setMtNumbers((String[]) mtNum);
                    }
                } catch (Exception e) {
                    setMtNumbers(emptyNumbers);
                }
            }
            if (json.has("core.call.mute"))
                setMuted(json.optInt("core.call.mute") == 1);
            if (json.has("core.call.battlimit"))
                setBatteryLimit(json.optInt("core.call.battlimit", -1));
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    int getBatteryLimit() {
        return getInt("core.call.battlimit", -1);
    }

    public CallType getCallType() {
        return CallType.values()[getInt("core.call.gen", defaultCallType)];
    }

    /**
     * Uses the same key names and encodings that readJson expects, so the output can be read back;
     * MT numbers become a JSONArray, which readJson turns into a String[] again. If a put throws,
     * the partly filled object is still returned.
     */
    JSONObject toJson() {
        JSONObject callConfig = new JSONObject();
        try {
            callConfig.put("core.call.gen", getCallType().ordinal());
            callConfig.put("core.call.mo.dur", getMoDuration());
            callConfig.put("core.call.mo.num", getMoNumber());
            callConfig.put("core.call.mt.dur", getMtDuration());
            callConfig.put(
                    "core.call.mt.num", new JSONArray(getMtNumbers())
            );
            callConfig.put("core.call.mute", (isMuted() ? 1 : 0));
            callConfig.put("core.call.battlimit", getBatteryLimit());
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        return callConfig;
    }

    long getMoDuration() {
        return getLong("core.call.mo.dur", 0);
    }

    String getMoNumber() {
        return getString("core.call.mo.num", "");
    }

    long getMtDuration() {
        return getLong("core.call.mt.dur", 0);
    }

    String[] getMtNumbers() {
        return getStringArray("core.call.mt.num", emptyNumbers);
    }

    boolean isMuted() {
        return getBoolean("core.call.mute", false);
    }

    public void setBatteryLimit(int batLimit) {
        put("core.call.battlimit", batLimit);
    }

    public void setCallType(CallType callType) {
        put("core.call.gen", callType.ordinal());
    }

    public void setMuted(boolean mute) {
        put("core.call.mute", mute);
    }

    public void setMoDuration(long duration) {
        put("core.call.mo.dur", duration);
    }

    public enum CallType {
        MO_CALL, MT_CALL
    }

}
