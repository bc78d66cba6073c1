/*
 * Holds one mobile operator's MCC, MNC, operator code, name and country, tagged with whether the
 * values came from the SIM or the network. Objects are built with chained with* setters that
 * change this object and return it, written out with toJson and rebuilt with fromJson using the
 * same keys. withOperatorCode stores the raw string and also splits it into mcc and mnc, whereas
 * withMcc and withMnc change only the numbers. The two can therefore disagree until
 * getOperatorCode rebuilds operatorCode from mcc and mnc. equals compares code, name, country and
 * type, and requires the other object to pass isValid.
 */
package app.device;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkOperatorInfo {
    private String countryCode = "";
    /**
     * -1 means unknown; isValid requires mcc > 0 and mnc >= 0.
     */
    private int mcc = -1;
    private int mnc = -1;
    private OperatorNetworkType networkType;
    private String operatorCode = "";
    private String operatorName = "";

    /**
     * The code is the int that toJson writes under "type" and fromJson reads back.
     */
    public enum OperatorNetworkType {
        UNKNOWN(-1),
        SIM(0),
        NETWORK(1);
        
        private final int code;

        private OperatorNetworkType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Any value other than 0 or 1, including fromJson's -1 default, maps to UNKNOWN.
         */
        public static OperatorNetworkType fromCode(int value) {
            if (value == 0) {
                return SIM;
            }
            if (value != 1) {
                return UNKNOWN;
            }
            return NETWORK;
        }
    }

    public NetworkOperatorInfo(OperatorNetworkType networkType) {
        this.networkType = networkType;
    }

    /**
     * The first three characters become mcc and the rest become mnc: "26201" gives mcc 262 and mnc
     * 1. A string shorter than 4 leaves both unchanged. Non-digits throw NumberFormatException,
     * which is logged; with "262ab", mcc is already set to 262 when the mnc parse fails.
     */
    private void parseOperatorCode(String operator) {
        try {
            if (operator.length() >= 4) {
                this.mcc = Integer.parseInt(operator.substring(0, 3));
                this.mnc = Integer.parseInt(operator.substring(3));
            }
        } catch (Exception e) {
            DebugLog.logException(NetworkOperatorInfo.class, e);
        }
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public int getMcc() {
        return this.mcc;
    }

    public int getMnc() {
        return this.mnc;
    }

    /**
     * When the numbers are valid, this rebuilds operatorCode and overwrites the field, which
     * equals and hashCode later read. The mnc is not zero-padded here: mcc 262 with mnc 1 gives
     * "2621", where getMccMnc gives "26201".
     */
    public String getOperatorCode() {
        if (this.mcc > 0 && this.mnc >= 0) {
            this.operatorCode = "" + this.mcc + this.mnc;
        }
        return this.operatorCode;
    }

    /**
     * Only the argument's validity is checked, not this object's, and mcc and mnc are compared
     * only through operatorCode.
     */
    @Override
    public boolean equals(Object o) {
        NetworkOperatorInfo info = null;
        if (o instanceof NetworkOperatorInfo) {
            info = (NetworkOperatorInfo) o;
        }
        return (info == null || !info.isValid() || !info.networkType.equals(this.networkType) || !info.operatorCode.equals(this.operatorCode) || !info.operatorName.equals(this.operatorName) || !info.countryCode.equals(this.countryCode)) ? false : true;
    }

    public String getOperatorName() {
        return this.operatorName;
    }

    /**
     * Pads the mnc to two digits: mcc 262 with mnc 1 gives "26201", and with mnc 410 gives
     * "262410". Returns an empty string when the object is not valid.
     */
    public String getMccMnc() {
        String mccMnc = "";
        int i = this.mcc;
        if (!(i <= 0 || this.mnc < 0)) {
            mccMnc = String.valueOf(i);
            int i2 = this.mnc;
            if (i2 < 10) {
                mccMnc = mccMnc + "0" + i2;
            } else {
                mccMnc = mccMnc + String.valueOf(i2);
            }
        }
        return mccMnc;
    }

    public boolean isValid() {
        return this.mcc > 0 && this.mnc >= 0;
    }

    /**
     * Uses the same four fields as equals, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        return ((((((2 + this.operatorCode.hashCode()) * 3) + this.operatorName.hashCode()) * 5) + this.countryCode.hashCode()) * 7) + this.networkType.hashCode();
    }

    public NetworkOperatorInfo withCountryCode(String countryCode2) {
        this.countryCode = countryCode2;
        return this;
    }

    public NetworkOperatorInfo withMcc(int mcc2) {
        this.mcc = mcc2;
        return this;
    }

    public NetworkOperatorInfo withMnc(int mnc2) {
        this.mnc = mnc2;
        return this;
    }

    /**
     * null is ignored, and the earlier code and numbers are kept.
     */
    public NetworkOperatorInfo withOperatorCode(String operatorCode2) {
        if (operatorCode2 != null) {
            this.operatorCode = operatorCode2;
            parseOperatorCode(operatorCode2);
        }
        return this;
    }

    public NetworkOperatorInfo withOperatorName(String operatorName2) {
        if (operatorName2 != null) {
            this.operatorName = operatorName2;
        }
        return this;
    }

    /**
     * Goes through getOperatorCode, so serializing can overwrite operatorCode from mcc and mnc.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", this.networkType.getCode());
            json.put("mcc", this.mcc);
            json.put("mnc", this.mnc);
            json.put("op", getOperatorCode());
            json.put("opName", this.operatorName);
            json.put("cc", this.countryCode);
        } catch (JSONException e) {
            RoMonitor.logException(e);
        }
        return json;
    }

    /**
     * null, empty or malformed input gives an UNKNOWN object with mcc and mnc at -1 and empty
     * strings, and missing keys fall back to the same defaults. Fields are assigned directly, so
     * "op" is not split into mcc and mnc here.
     */
    public static NetworkOperatorInfo fromJson(String json) {
        NetworkOperatorInfo result = new NetworkOperatorInfo(OperatorNetworkType.UNKNOWN);
        if (json != null && json.length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                result.networkType = OperatorNetworkType.fromCode(object.optInt("type", -1));
                result.mcc = object.optInt("mcc", -1);
                result.mnc = object.optInt("mnc", -1);
                result.operatorCode = object.optString("op", "");
                result.operatorName = object.optString("opName", "");
                result.countryCode = object.optString("cc", "");
            } catch (JSONException e) {
                RoMonitor.logException(e);
            }
        }
        return result;
    }
}
