/*
 * Typed getters and setters over the one shared preference file that PrefsStore opens, each
 * pairing a fixed key with a default that is returned while the key has never been written. Single
 * setters go through PrefsStore's put helpers, which open an editor and apply it on every call.
 * saveAll and saveCorelibVersion instead batch several writes into one PrefsEditor and apply once.
 * Some string values are Base64-encoded on write and decoded on read, and tri-state flags are
 * stored as ints with a sentinel default that reads back as null.
 */
package app.store;

import com.tm.monitoring.RoMonitor;

import java.util.List;

import app.config.CoreConfig;
import app.device.NetworkOperatorInfo;
import app.monitor.events.ScreenStateMonitor;
import netinfo.StorageInfo;

public abstract class AppPrefs extends PrefsStore {

    /**
     * Returns null, not an empty string, when no hash has been stored, because getString3 reads
     * with a null default.
     */
    public static String getNrHash() {
        return getString3("PREFKEY_LAST_NR_HASH");
    }

    public static void setLastVersionCode(int lastVersionCode) {
        putInt("KEY_LAST_VERSION_CODE", lastVersionCode);
    }

    public static long getAppFeedbackTs() {
        return getLong2("KEY_APP_FEEDBACK_TS", 0);
    }

    /**
     * Each radio access technology gets its own key by appending rat to the prefix, so values for
     * different rats never overwrite each other; getSignalLevelSourceRatValidity must be given the
     * same rat string to read the value back.
     */
    public static void setSignalLevelSourceRatValidity(String rat, String signalLevelSourceRatValidity) {
        putString("KEY_SIGNAL_LEVEL_SOURCE_RAT_VALIDITY_" + rat, signalLevelSourceRatValidity);
    }

    public static int getLastRat() {
        return getInt2("KEY_LAST_RAT", 0);
    }

    public static void setUnknownTetheringInterface(String unknownTetheringInterface) {
        putString("PREFKEY_UNKNOWN_TETHERING_INTERFACE", unknownTetheringInterface);
    }

    /**
     * When nothing has been stored the default is the current time, so a caller computing elapsed
     * time since this timestamp gets roughly zero rather than the time since the epoch;
     * getFacetimeLastTrigger and getLastDbStoreTransaction use the same rule.
     */
    public static long getLastRatSsTs() {
        return getLong2("KEY_LAST_RAT_SS_TS", StorageInfo.getCurrentTimeMillis());
    }

    /**
     * The Long is unboxed for putLong, so passing null throws NullPointerException before anything
     * is written; setLastNrHashTimestamp and setLastRilLogAppend behave the same way.
     */
    public static void setLastCallLogAppend(Long lastCallLogAppend) {
        putLong("PREFKEY_LAST_CALL_LOG_APPEND", lastCallLogAppend);
    }

    /**
     * Rebuilds the operator object with fromJson from the JSON text that setSimOperatorInfo
     * stores.
     */
    public static NetworkOperatorInfo getSimOperatorInfo() {
        return NetworkOperatorInfo.fromJson(getStringOr("simOperatorInfo", ""));
    }

    public static void setLastNrHashTimestamp(Long lastNrHashTimestamp) {
        putLong("PREFKEY_LAST_NR_HASH_TIMESTAMP", lastNrHashTimestamp);
    }

    public static String getOuiEasybox() {
        return getStringOr("KEY_OUI_EASYBOX", "");
    }

    public static void setLastRilLogAppend(Long lastRilLogAppend) {
        putLong("PREFKEY_LAST_RIL_LOG_APPEND", lastRilLogAppend);
    }

    public static String getOuiFritzbox() {
        return getStringOr("KEY_OUI_FRITZBOX", "");
    }

    public static void setFacetimeLastTrigger(long timestamp) {
        putLong("facetime.lasttrigger", timestamp);
    }

    /**
     * Tri-state read: when the key is absent, or holds -4242, the result is null, meaning no
     * choice has been recorded. Any stored code above zero reads as true and 0 or a negative code
     * reads as false, e.g. 1 gives true and -1 gives false.
     */
    public static Boolean getOptInOut() {
        int code = getInt2("KEY_OPT_INOUT", -4242);
        return code == -4242 ? null : (code > 0);
    }

    public static void setNotificationLastTrigger(long notificationLastTrigger) {
        putLong("notification.lasttrigger", notificationLastTrigger);
    }

    public static long getOptInTs() {
        return getLong2("KEY_OPT_IN_TS", -1);
    }

    public static void setScreenLastTrigger(long screenLastTrigger) {
        putLong("screen.lasttrigger", screenLastTrigger);
    }

    public static int getRebootNumber() {
        return getInt2("reboot.number", 0);
    }

    public static void setTmServiceOffTs(long timeStamp) {
        putLong("KEY_TIMESTAMP_TM_SERVICE_OFF", timeStamp);
    }

    public static int getLastVersionCode() {
        return getInt2("KEY_LAST_VERSION_CODE", 0);
    }

    /**
     * Stored Base64-encoded through putEncodedString, so it must be read with getLimitsVoice,
     * which decodes it; a plain getString would return the encoded text.
     */
    public static void setLimitsVoice(String limitsVoice) {
        putEncodedString("KEY_LIMITS_VOICE", limitsVoice);
    }

    public static String getSignalLevelSourceRatValidity(String rat) {
        return getString3("KEY_SIGNAL_LEVEL_SOURCE_RAT_VALIDITY_" + rat);
    }

    public static String getUnknownTetheringInterface() {
        return getString3("PREFKEY_UNKNOWN_TETHERING_INTERFACE");
    }

    /**
     * The primitive result of getLong2 is boxed into the Long return type, so this never returns
     * null; -1 marks a value that was never set.
     */
    public static Long getLastCallLogAppend() {
        return getLong2("PREFKEY_LAST_CALL_LOG_APPEND", -1);
    }

    public static Long getLastNrHashTimestamp() {
        return getLong2("PREFKEY_LAST_NR_HASH_TIMESTAMP", -1);
    }

    public static Long getLastRilLogAppend(long defaultValue) {
        return getLong2("PREFKEY_LAST_RIL_LOG_APPEND", defaultValue);
    }

    public static long getFacetimeLastTrigger() {
        return getLong2("facetime.lasttrigger", StorageInfo.getCurrentTimeMillis());
    }

    public static long getLastDbStoreTransaction() {
        return getLong2("bat.last_db_store_transaction", StorageInfo.getCurrentTimeMillis());
    }

    public static long getNotificationLastTrigger(long defaultValue) {
        return getLong2("notification.lasttrigger", defaultValue);
    }

    public static long getScreenLastTrigger(long defaultValue) {
        return getLong2("screen.lasttrigger", defaultValue);
    }

    public static long getTmServiceOffTs() {
        return getLong2("KEY_TIMESTAMP_TM_SERVICE_OFF", -1);
    }

    /**
     * If the stored text is not valid Base64, getDecodedString logs the error and returns the
     * empty default instead of throwing.
     */
    public static String getLimitsVoice() {
        return getDecodedString("KEY_LIMITS_VOICE", "");
    }

    public static boolean isHeartBeatState() {
        return getBoolean2("KEY_HEART_BEAT_STATE", false);
    }

    /**
     * Uses the same tri-state scheme as getOptInOut with its own sentinel -4711;
     * setUsageAccessRequired writes only 1 or 0, so after any write this returns a non-null
     * Boolean.
     */
    public static Boolean getUsageAccessRequired() {
        int code = getInt2("KEY_USAGE_ACCESS_REQUIRED", -4711);
        return code == -4711 ? null : (code > 0);
    }

    /**
     * Maps the one-letter type tag of a reset entry to a ValueType; any tag not listed here
     * becomes UNKNOWN.
     */
    private static ValueType parseValueType(String valueType) {
        switch(valueType) {
            case "s": {
                return ValueType.STRING;
            }

            case "i": {
                return ValueType.INTEGER;
            }

            case "l": {
                return ValueType.LONG;
            }

            case "f": {
                return ValueType.FLOAT;
            }

            case "b": {
                return ValueType.BOOLEAN;
            }

            default: {
                return ValueType.UNKNOWN;
            }
        }
    }

    /**
     * Applies the reset entries from the config, each an array of key, value text and type tag,
     * e.g. {"KEY_LAST_RAT", "3", "i"} becomes putInt("KEY_LAST_RAT", 3). All entries are queued on
     * one editor and committed by a single apply after the loop, so nothing is written before
     * every entry has been processed.
     */
    public static void saveAll(final CoreConfig config) {
        // An empty list skips creating an editor and applying entirely.
        if (!config.getResetPrefs().isEmpty()) {
            PrefsEditor editor = new PrefsEditor();
            for (String[] entries : (List<String[]>) config.getResetPrefs()) {
                String key = entries[0];
                String value = entries[1];
                ValueType valueType = parseValueType(entries[2]);
                try {
                    // UNKNOWN has no case here, so an entry with an unrecognized tag is skipped
                    // without anything being logged.
                    switch (valueType) {
                        case BOOLEAN: {
                            // parseBoolean never throws: any text other than "true", in any letter
                            // case, stores false.
                            boolean booleanValue = Boolean.parseBoolean(value);
                            editor.putBoolean(key, booleanValue);
                            break;
                        }

                        case INTEGER: {
                            // A non-numeric or out-of-range value such as "abc" throws
                            // NumberFormatException. The catch below logs it and the loop moves on
                            // to the next entry, so the rest of the batch is still applied.
                            int intValue = Integer.parseInt(value);
                            editor.putInt(key, intValue);
                            break;
                        }

                        case STRING: {
                            editor.putString(key, value);
                            break;
                        }

                        case FLOAT: {
                            float floatValue = Float.parseFloat(value);
                            editor.putFloat(key, floatValue);
                            break;
                        }

                        case LONG: {
                            long longValue = Long.parseLong(value);
                            editor.putLong(key, longValue);
                            break;
                        }
                    }
                } catch (Exception e) {
                    RoMonitor.logException(e);
                }
            }
            editor.apply();
        }
    }

    public static void setHeartBeatState(boolean heartBeatState) {
        putBoolean("KEY_HEART_BEAT_STATE", heartBeatState);
    }

    public static void setLastRat(int lastRat) {
        putInt("KEY_LAST_RAT", lastRat);
    }

    public static void setLastRatSsTs(long lastRatSsTs) {
        putLong("KEY_LAST_RAT_SS_TS", lastRatSsTs);
    }

    public static void setOuiEasybox(String ouiEasybox) {
        putString("KEY_OUI_EASYBOX", ouiEasybox);
    }

    public static void setOuiFritzbox(String ouiFritzbox) {
        putString("KEY_OUI_FRITZBOX", ouiFritzbox);
    }

    public static void setLastDbStoreTransaction(long lastTransaction) {
        putLong("bat.last_db_store_transaction", lastTransaction);
    }

    /**
     * Stored as 1 or 0 rather than as a boolean, so that getUsageAccessRequired can tell a
     * never-written key apart through its int sentinel.
     */
    public static void setUsageAccessRequired(boolean usageAccessRequired) {
        putInt("KEY_USAGE_ACCESS_REQUIRED", usageAccessRequired ? 1 : 0);
    }

    public static void setAppUsageMobileQueryTs(long appUsageMobileQueryTs) {
        putLong("KEY_APP_USAGE_MOBILE_QUERY_TS", appUsageMobileQueryTs);
    }

    public static void setAppUsageQueryTs(long appUsageQueryTs) {
        putLong("KEY_APP_USAGE_QUERY_TS", appUsageQueryTs);
    }

    public static void setAppUsageWifiQueryTs(long appUsageWifiQueryTs) {
        putLong("KEY_APP_USAGE_WIFI_QUERY_TS", appUsageWifiQueryTs);
    }

    public static void setAutoTestMsgTrans(long msgTrans) {
        putLong("KEY_AUTO_TEST_MSG_TRANS", msgTrans);
    }

    public static void setLimitsData(String limitsData) {
        putEncodedString("KEY_LIMITS_DATA", limitsData);
    }

    public static void setAnonModes(String anonModes) {
        putString("KEY_ANON_MODES", anonModes);
    }

    public static long getAppUsageMobileQueryTs(long defaultValue) {
        return getLong2("KEY_APP_USAGE_MOBILE_QUERY_TS", defaultValue);
    }

    public static void setDeviceRootState(boolean deviceRootState) {
        putBoolean("KEY_DEVICE_ROOT_STATE", deviceRootState);
    }

    public static long getAppUsageQueryTs(long defaultValue) {
        return getLong2("KEY_APP_USAGE_QUERY_TS", defaultValue);
    }

    public static void setDurationLastCall(int value) {
        putInt("PREFKEY_DURATION_LAST_CALL", value);
    }

    public static long getAppUsageWifiQueryTs(long defaultValue) {
        return getLong2("KEY_APP_USAGE_WIFI_QUERY_TS", defaultValue);
    }

    /**
     * Both version fields share one editor and one apply, so they are persisted together rather
     * than as two separate writes.
     */
    public static void saveCorelibVersion(int corelibVersionCode, String corelibVersion) {
        PrefsEditor editor = new PrefsEditor();
        editor.putInt("KEY_LAST_CORELIB_VERSION_CODE", corelibVersionCode);
        editor.putString("KEY_LAST_CORELIB_VERSION", corelibVersion);
        editor.apply();
    }

    public static long getAutoTestMsgTrans() {
        return getLong2("KEY_AUTO_TEST_MSG_TRANS", 0);
    }

    public static void setLastCallTs(long value) {
        putLong("KEY_LAST_CALL_TS", value);
    }

    public static String getLimitsData() {
        return getDecodedString("KEY_LIMITS_DATA", "");
    }

    public static void setDisplayState(int displayState) {
        putInt("PREFKEY_DISPLAY_STATE", displayState);
    }

    public static String getAnonModes() {
        return getStringOr("KEY_ANON_MODES", "");
    }

    public static void setLastServiceState(int value) {
        putInt("KEY_LAST_SERVICE_STATE", value);
    }

    public static boolean isDeviceRoot() {
        return getBoolean2("KEY_DEVICE_ROOT_STATE", false);
    }

    public static void setNrHash(String lastNrHash) {
        putString("PREFKEY_LAST_NR_HASH", lastNrHash);
    }

    public static int getDurationLastCall() {
        return getInt2("PREFKEY_DURATION_LAST_CALL", 0);
    }

    public static void setAppFeedbackTs(long appFeedbackTs) {
        putLong("KEY_APP_FEEDBACK_TS", appFeedbackTs);
    }

    public static String getCorelibVersion() {
        return getStringOr("KEY_LAST_CORELIB_VERSION", "");
    }

    /**
     * op must be non-null because toJson is called on it; the JSON is kept as plain text under the
     * simOperatorInfo key.
     */
    public static void setSimOperatorInfo(NetworkOperatorInfo op) {
        putString("simOperatorInfo", op.toJson().toString());
    }

    public static int getCorelibVersionCode() {
        return getInt2("KEY_LAST_CORELIB_VERSION_CODE", 0);
    }

    /**
     * Stores the raw code; getOptInOut later reads values above zero as true and any other value
     * as false.
     */
    public static void setOptInOut(int code) {
        putInt("KEY_OPT_INOUT", code);
    }

    public static long getLastCallTs(long defaultValue) {
        return getLong2("KEY_LAST_CALL_TS", defaultValue);
    }

    public static void setOptInTs(long timeStamp) {
        putLong("KEY_OPT_IN_TS", timeStamp);
    }

    public static int getDisplayState() {
        // When the display state has never been saved, the unknown screen state's code is
        // returned, so callers must compare against that code rather than against 0.
        return getInt2("PREFKEY_DISPLAY_STATE", ScreenStateMonitor.ScreenState.STATE_UNKNOWN.getCode());
    }

    public static void setRebootNumber(int rebootNumber) {
        putInt("reboot.number", rebootNumber);
    }

    public static int getLastServiceState() {
        return getInt2("KEY_LAST_SERVICE_STATE", -1);
    }

    public static void setSceneId(int sceneId) {
        putInt("KEY_SCEME_ID", sceneId);
    }

    /**
     * Type tags for saveAll's reset entries; UNKNOWN marks a tag that parseValueType did not
     * recognize, and saveAll writes nothing for it.
     */
    public enum ValueType {
        UNKNOWN,
        STRING,
        INTEGER,
        LONG,
        FLOAT,
        BOOLEAN
    }
}
