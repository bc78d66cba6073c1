/*
 * Holds core settings as typed key/value entries in the inherited PropertyMap, plus four nested
 * sub-configs for permissions, speed test, latency and traceroute. The static DEFAULTS table maps
 * each known key to the value type of its default. ConfigLoader2 reads that table to decide how to
 * parse each JSON value before calling put. Getters read the stored value and fall back to a
 * literal written again in the getter, so each default lives in two places. Several URL getters
 * chain: the speed test URL falls back to the general config URL, and both feed ServerHelper to
 * build endpoint URLs.
 */
package app.config;

import com.tm.util.PropertyMap;
import config.RemoteConfig;
import latency.LatencyConfig;
import app.measurement.SpeedTestConfig;
import diag.report.ServerHelper;
import app.time.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CoreConfig extends PropertyMap {

    /**
     * Default for the config id. Because it is a long literal, the static block types the id key
     * as LONG rather than INT, and getId reads it with getLong.
     */
    private static final long CORE_CONFIG_ID_DEFAULT = 0L;
    /**
     * Shared, raw-typed table from key string to ValueType. ConfigLoader2 reads it to pick a JSON
     * getter, so a key missing here is reported as unknown and never stored by the loader.
     */
    protected static final HashMap DEFAULTS = new HashMap();
    /**
     * Keys exactly as they appear in the config JSON. Changing a string changes both which JSON
     * key the loader accepts and which stored entry the getters read.
     */
    private static final String
            KEY_CORE_CONFIG_ID = "core.config.id"
    , KEY_CORE_CONFIG_IS_PROD = "core.config.isproduction"
    , KEY_CORE_CONFIG_SDK_COMPAT = "core.config.sdk.compat"
    , KEY_CORE_LZ_01 = "core.lz.01"
    , KEY_CORE_LZ_DEBUG = "core.lz.debug"
    , KEY_CORE_URL_REMOTE_IP = "core.url.remoteip"
    , KEY_CORE_TX_INTERVAL_WIFI_HOURS = "core.tx.interval.wifi.hours"
    , KEY_CORE_TX_INTERVAL_MOBILE_HOURS = "core.tx.interval.mobile.hours"
    , KEY_CORE_TX_INTERVAL_STORE_HOURS = "core.tx.interval.store.hours"
    , KEY_CORE_URL_FBK_QOS = "core.url.fbk.QoS"
    , KEY_CORE_URL_FBK_APP = "core.url.fbk.App"
    , KEY_CORE_URL_FBK_SPEED_OTHERS = "core.url.fbk.SpeedOthers"
    , KEY_CORE_URL_SERVICE_STORE = "core.url.service.store"
    , KEY_CORE_URL_SERVICE_FEEDBACK = "core.url.service.feedback"
    , KEY_CORE_URL_CFG = "core.url.cfg"
    , KEY_CORE_URL_CFG_SPEEDTEST = "core.url.cfg.speedtest"
    , KEY_CORE_LOCATION_CFG_SPEEDTEST = "core.location.cfg.speedtest"
    , KEY_CORE_DATABASE_NAME = "core.db.name"
    , KEY_CORE_LOCAL_PREFS_NAME = "core.localprefs.name"
    , KEY_CORE_LOG_PREFS_NAME = "core.logprefs.name"
    , KEY_CORE_FLAG_OPTIN_AUTO = "core.flag.optin.auto"
    , KEY_CORE_FLAG_KEY_Y1 = "core.flag.key_y1"
    , KEY_CORE_CONNTEST_URL = "core.conntest.url"
    , KEY_CORE_CONNTEST_INTERVAL_MINUTES = "core.conntest.interval.minutes"
    , KEY_CORE_CONNTEST_WNDW_MINUTES = "core.conntest.window.minutes"
    , KEY_CORE_LOCATIONS_PERSISTENT = "core.locations.persistent"
    , KEY_CORE_LOCATIONS_MAX = "core.locations.max"
    , KEY_CORE_SPEEDTEST_HISTORY_MAX = "core.speedtest.history.max"
    , KEY_CORE_LOCATIONS_WIFI_SCAN = "core.locations.wifi.scan"
    , KEY_CORE_CRIT_ACC_MIN = "core.locations.crit.acc.min"
    , KEY_CORE_CRIT_DUR = "core.locations.crit.dur"
    , KEY_CORE_CRIT_DIST = "core.locations.crit.dist"
    , KEY_CORE_CRIT_DIST_SHORT = "core.locations.crit.dist.short"
    , KEY_CORE_CRIT_ACC = "core.locations.crit.acc"
    , KEY_CORE_CRIT_FORCE = "core.locations.crit.force"
    , KEY_CORE_RESET_APP_TRACES = "core.reset.apptraces"
    , KEY_CORE_RESET_VOICE_DATA = "core.reset.voicedata"
    , KEY_CORE_RESET_QOSTRACE = "core.reset.qostrace"
    , KEY_CORE_RESET_CONNECTION_SETUP = "core.reset.connectionsetup"
    , KEY_CORE_RESET_SPEEDTEST_HISTORY = "core.reset.speedtesthistory"
    , KEY_CORE_RESET_SCHEDULED_TASKS = "core.reset.scheduledtasks"
    , KEY_CORE_RESET_FACETIME = "core.reset.facetime"
    , KEY_CORE_RESET_SIGNAL_STRENGTH = "core.reset.signalstrength"
    , KEY_CORE_RESET_BATTERY = "core.reset.battery"
    , KEY_CORE_RESET_RATTRACE = "core.reset.rattrace"
    , KEY_CORE_RESET_SERVICESTATETRACE = "core.reset.servicestatetrace"
    , KEY_CORE_RESET_PREFS_KEYS = "core.reset.prefs.keys"
    , KEY_CORE_RESET_PREFS_VALUES = "core.reset.prefs.values"
    , KEY_CORE_RESET_PREFS_VALUETYPES = "core.reset.prefs.valuetypes"
    , KEY_CORE_WIFI_SSID_FILTER = "core.wifi.ssid.filter"
    , KEY_CORE_WIFI_SSID_MASK = "core.wifi.ssid.mask"
    , KEY_CORE_WIFI_CAP = "core.wifi.cap"
    , KEY_CORE_FLAG_PROC = "core.flag.proc";

    /**
     * Empty arrays that serve as defaults for the array getters. In the static block they also
     * type their keys as STRING_ARRAY.
     */
    private static final String[]
            DEFAULT_SSID_FILTER = new String[0], DEFAULT_RESET_KEYS = new String[0],
            DEFAULT_RESET_VALUES = new String[0], DEFAULT_RESET_VALUETYPES = new String[0];

    /**
     * Static, so one value is shared by every instance; getLevel returns it.
     */
    private static int level = 5;

    // Every known key is mapped to the value type of its default.
    static {
        DEFAULTS.put(KEY_CORE_CONFIG_ID, toValueType(CORE_CONFIG_ID_DEFAULT));
        DEFAULTS.put(KEY_CORE_CONFIG_IS_PROD, toValueType(Boolean.FALSE));
        DEFAULTS.put(KEY_CORE_CONFIG_SDK_COMPAT, toValueType(""));
        DEFAULTS.put(KEY_CORE_LZ_01, toValueType(""));
        DEFAULTS.put(KEY_CORE_LZ_DEBUG, toValueType(""));
        DEFAULTS.put(KEY_CORE_URL_REMOTE_IP, toValueType(""));
        // The literal's Java type sets the stored type. 22L gives LONG, so the loader calls
        // getLong for this key; writing 22 would make it INT and the loader would call getInt
        // instead.
        DEFAULTS.put(KEY_CORE_TX_INTERVAL_WIFI_HOURS, toValueType(22L));
        DEFAULTS.put(KEY_CORE_TX_INTERVAL_MOBILE_HOURS, toValueType(30L));
        DEFAULTS.put(KEY_CORE_TX_INTERVAL_STORE_HOURS, toValueType(36L));
        DEFAULTS.put(KEY_CORE_URL_FBK_QOS, toValueType(""));
        DEFAULTS.put(KEY_CORE_URL_FBK_APP, toValueType(""));
        DEFAULTS.put(KEY_CORE_URL_FBK_SPEED_OTHERS, toValueType(""));
        DEFAULTS.put(KEY_CORE_URL_SERVICE_STORE, toValueType("/Services/StoreMessage/"));
        DEFAULTS.put(KEY_CORE_URL_SERVICE_FEEDBACK, toValueType("/Services/Feedback/"));
        DEFAULTS.put(KEY_CORE_URL_CFG, toValueType(""));
        DEFAULTS.put(KEY_CORE_URL_CFG_SPEEDTEST, toValueType(""));
        DEFAULTS.put(KEY_CORE_LOCATION_CFG_SPEEDTEST, toValueType(""));
        DEFAULTS.put(KEY_CORE_DATABASE_NAME, toValueType("ro_core.db"));
        DEFAULTS.put(KEY_CORE_LOCAL_PREFS_NAME, toValueType("ro_core_prefs"));
        DEFAULTS.put(KEY_CORE_LOG_PREFS_NAME, toValueType("ro_core_logs"));
        DEFAULTS.put(KEY_CORE_FLAG_OPTIN_AUTO, toValueType(Boolean.FALSE));
        DEFAULTS.put(KEY_CORE_FLAG_KEY_Y1, toValueType(Boolean.FALSE));
        DEFAULTS.put(KEY_CORE_CONNTEST_URL, toValueType("https://www.google.com/favicon.ico"));
        DEFAULTS.put(KEY_CORE_CONNTEST_INTERVAL_MINUTES, toValueType(60L));
        // Plain int literal, so this key is INT while the interval key above is LONG.
        // getConntestWindowMinutes reads it with getInt to match.
        DEFAULTS.put(KEY_CORE_CONNTEST_WNDW_MINUTES, toValueType(15));
        DEFAULTS.put(KEY_CORE_LOCATIONS_PERSISTENT, toValueType(Boolean.TRUE));
        DEFAULTS.put(KEY_CORE_LOCATIONS_MAX, toValueType(300));
        DEFAULTS.put(KEY_CORE_SPEEDTEST_HISTORY_MAX, toValueType(500));
        DEFAULTS.put(KEY_CORE_LOCATIONS_WIFI_SCAN, toValueType(Boolean.TRUE));
        DEFAULTS.put(KEY_CORE_CRIT_ACC_MIN, toValueType(1600));
        DEFAULTS.put(KEY_CORE_CRIT_DUR, toValueType(40000L));
        // 10.0 is a double literal, which types this key DOUBLE and matches getCritDist.
        DEFAULTS.put(KEY_CORE_CRIT_DIST, toValueType(10.0));
        DEFAULTS.put(KEY_CORE_CRIT_DIST_SHORT, toValueType(300000L));
        DEFAULTS.put(KEY_CORE_CRIT_ACC, toValueType(2));
        DEFAULTS.put(KEY_CORE_CRIT_FORCE, toValueType(Boolean.FALSE));
        DEFAULTS.put(KEY_CORE_RESET_APP_TRACES, toValueType(Boolean.TRUE));
        DEFAULTS.put(KEY_CORE_RESET_VOICE_DATA, toValueType(Boolean.TRUE));
        DEFAULTS.put(KEY_CORE_RESET_QOSTRACE, toValueType(Boolean.TRUE));
        DEFAULTS.put(KEY_CORE_RESET_CONNECTION_SETUP, toValueType(Boolean.TRUE));
        DEFAULTS.put(KEY_CORE_RESET_SPEEDTEST_HISTORY, toValueType(Boolean.TRUE));
        DEFAULTS.put(KEY_CORE_RESET_SCHEDULED_TASKS, toValueType(Boolean.TRUE));
        DEFAULTS.put(KEY_CORE_RESET_FACETIME, toValueType(Boolean.TRUE));
        DEFAULTS.put(KEY_CORE_RESET_SIGNAL_STRENGTH, toValueType(Boolean.TRUE));
        DEFAULTS.put(KEY_CORE_RESET_BATTERY, toValueType(Boolean.TRUE));
        DEFAULTS.put(KEY_CORE_RESET_RATTRACE, toValueType(Boolean.TRUE));
        DEFAULTS.put(KEY_CORE_RESET_SERVICESTATETRACE, toValueType(Boolean.TRUE));
        // These three parallel arrays are read together by getResetPrefs and only produce entries
        // when their lengths agree.
        DEFAULTS.put(KEY_CORE_RESET_PREFS_KEYS, toValueType(DEFAULT_RESET_KEYS));
        DEFAULTS.put(KEY_CORE_RESET_PREFS_VALUES, toValueType(DEFAULT_RESET_VALUES));
        DEFAULTS.put(KEY_CORE_RESET_PREFS_VALUETYPES, toValueType(DEFAULT_RESET_VALUETYPES));
        DEFAULTS.put(KEY_CORE_WIFI_SSID_FILTER, toValueType(DEFAULT_SSID_FILTER));
        DEFAULTS.put(KEY_CORE_WIFI_SSID_MASK, toValueType(""));
        DEFAULTS.put(KEY_CORE_WIFI_CAP, toValueType(Boolean.TRUE));
        DEFAULTS.put(KEY_CORE_FLAG_PROC, toValueType(Boolean.FALSE));
    }

    /**
     * The sub-configs are created with each instance and filled in place by ConfigLoader2. Their
     * getters return these same objects, so anyone holding a reference sees later updates.
     */
    private final RemoteConfig permissions = new RemoteConfig();
    private final SpeedTestConfig stConfig = new SpeedTestConfig();
    private final LatencyConfig latency = new LatencyConfig();
    private final TraceRouteConfig traceRoute = new TraceRouteConfig();

    /**
     * Protected, so instances come from this package or from subclasses, such as the
     * default-argument bridge in ConfigLoader2.
     */
    protected CoreConfig() {
    }

    /**
     * Path fragment appended in getConfigFileUrl; it is empty when unset.
     */
    private String getSpeedtestLocationConfig() {
        return getString(KEY_CORE_LOCATION_CFG_SPEEDTEST, "");
    }

    public static String getVersion() {
        return "11.1.0.rc3-20250429-171550_b4acb5";
    }

    /**
     * Maps a default's runtime class to a ValueType by exact class comparison. Subclasses and
     * other boxed types, such as Float or Short, do not match and fall through to STRING. For
     * example, 300 autoboxes to Integer and gives INT, and new String[0] gives STRING_ARRAY. A
     * null value would throw on getClass, so every default in the static block must be non-null.
     */
    private static ValueType toValueType(Object value) {
        Class clazz = value.getClass();

        if (String.class == clazz) {
            return ValueType.STRING;
        } else if (Double.class == clazz) {
            return ValueType.DOUBLE;
        } else if (Integer.class == clazz) {
            return ValueType.INT;
        } else if (Long.class == clazz) {
            return ValueType.LONG;
        } else if (Boolean.class == clazz) {
            return ValueType.BOOLEAN;
        } else if (String[].class == clazz) {
            return ValueType.STRING_ARRAY;
        } else {
            return ValueType.STRING;
        }
    }

    public String getDbName() {
        return getString(KEY_CORE_DATABASE_NAME, "ro_core.db");
    }

    /**
     * Writes the same key that getRemoteIp reads and that the loader can also set from JSON.
     */
    public void setRemoteIp(String remoteIp) {
        put(KEY_CORE_URL_REMOTE_IP, remoteIp);
    }

    public String getLz01() {
        return getString(KEY_CORE_LZ_01, "");
    }

    public void setLz01(String lz01) {
        put(KEY_CORE_LZ_01, lz01);
    }

    public String getLzDebug() {
        return getString(KEY_CORE_LZ_DEBUG, "");
    }

    public void setFbkQos(String fbkQos) {
        put(KEY_CORE_URL_FBK_QOS, fbkQos);
    }

    public String getFbkQos() {
        return getString(KEY_CORE_URL_FBK_QOS, "");
    }

    public void setFbkApp(String fbkApp) {
        put(KEY_CORE_URL_FBK_APP, fbkApp);
    }

    public String getFbkApp() {
        return getString(KEY_CORE_URL_FBK_APP, "");
    }

    public void setFbkSpeedOthers(String fbkSpeedOthers) {
        put(KEY_CORE_URL_FBK_SPEED_OTHERS, fbkSpeedOthers);
    }

    public String getFbkSpeedOthers() {
        return getString(KEY_CORE_URL_FBK_SPEED_OTHERS, "");
    }

    public LatencyConfig getLatency() {
        return latency;
    }

    /**
     * These getter defaults repeat the values in the static block; when changing one, change both.
     */
    public int getCritAccMin() {
        return getInt(KEY_CORE_CRIT_ACC_MIN, 1600);
    }

    public int getCritAcc() {
        return getInt(KEY_CORE_CRIT_ACC, 2);
    }

    public double getCritDist() {
        return getDouble(KEY_CORE_CRIT_DIST, 10.0);
    }

    public long getCritDur() {
        return getLong(KEY_CORE_CRIT_DUR, 40000L);
    }

    public long getCritDistShort() {
        return getLong(KEY_CORE_CRIT_DIST_SHORT, 300000L);
    }

    public int getLocationsMax() {
        return getInt(KEY_CORE_LOCATIONS_MAX, 300);
    }

    /** Number of speed tests the database keeps; older ones are trimmed. */
    public int getSpeedtestHistoryMax() {
        return getInt(KEY_CORE_SPEEDTEST_HISTORY_MAX, 500);
    }

    public RemoteConfig getPermissions() {
        return permissions;
    }

    /**
     * Builds one {key, value, valueType} triple per index from three parallel string arrays. The
     * list stays empty unless all three arrays are non-empty and of equal length. For example,
     * keys [a, b], values [1, 2] and types [int, int] give [[a, 1, int], [b, 2, int]]. With values
     * [1] the lengths differ, and the result is an empty list.
     */
    public List getResetPrefs() {
        String[] keys = getStringArray(KEY_CORE_RESET_PREFS_KEYS, DEFAULT_RESET_KEYS);
        String[] values = getStringArray(KEY_CORE_RESET_PREFS_VALUES, DEFAULT_RESET_VALUES);
        String[] valueTypes = getStringArray(KEY_CORE_RESET_PREFS_VALUETYPES, DEFAULT_RESET_VALUETYPES);
        List result = new ArrayList();

        if (keys.length > 0 && values.length > 0 && valueTypes.length > 0 && keys.length == values.length
                && keys.length == valueTypes.length) {
            for (int i = 0; i < keys.length; i++) {
                result.add(new String[]{keys[i], values[i], valueTypes[i]});
            }
        }

        return result;
    }

    public String getLocalPrefsName() {
        return getString(KEY_CORE_LOCAL_PREFS_NAME, "ro_core_prefs");
    }

    public SpeedTestConfig getStConfig() {
        return stConfig;
    }

    public String getSdkVersionName() {
        return "11.1.0.rc3";
    }

    public int getBuildCode() {
        return 2142;
    }

    public String getFeedbackUrl() {
        return getString(KEY_CORE_URL_SERVICE_FEEDBACK, "/Services/Feedback/");
    }

    public String getStoreUrl() {
        return getString(KEY_CORE_URL_SERVICE_STORE, "/Services/StoreMessage/");
    }

    // Falls back to the general config URL when no speed test URL is stored.
    String getSpeedtestConfigUrl() {
        return getString(KEY_CORE_URL_CFG_SPEEDTEST, getCfgUrl());
    }

    /**
     * Resolves the speed test config URL, which itself falls back to the general config URL,
     * against the configs path through ServerHelper. getConfigsUrl below uses only the general URL
     * with the same path.
     */
    public String getConfigUrl() {
        return ServerHelper.resolveUrl(getSpeedtestConfigUrl(), "/mobile_clients/configs/");
    }

    /**
     * Appends the location fragment to getConfigUrl and normalizes the result. With an empty
     * fragment, this is just getConfigUrl normalized.
     */
    public String getConfigFileUrl() {
        return ServerHelper.normalizeUrl(getConfigUrl() + getSpeedtestLocationConfig());
    }

    /**
     * Always uses the general config URL, never the speed test one.
     */
    public String getTasksUrl() {
        return ServerHelper.resolveUrl(getCfgUrl(), "/mobile_clients/tasks/");
    }

    public TraceRouteConfig getTraceRoute() {
        return traceRoute;
    }

    /**
     * The int literal 30 widens to long here. The stored type is LONG, from 30L in the static
     * block.
     */
    public long getMobileTxInterval() {
        return getLong(KEY_CORE_TX_INTERVAL_MOBILE_HOURS, 30);
    }

    public long getStoreTxInterval() {
        return getLong(KEY_CORE_TX_INTERVAL_STORE_HOURS, 36);
    }

    public long getWifiTxInterval() {
        return getLong(KEY_CORE_TX_INTERVAL_WIFI_HOURS, 22);
    }

    public String getLibraryName() {
        return "CoreLib";
    }

    public String getWifiSsidMask() {
        return getString(KEY_CORE_WIFI_SSID_MASK, "");
    }

    public String[] getWifiSsidFilter() {
        return getStringArray(KEY_CORE_WIFI_SSID_FILTER, DEFAULT_SSID_FILTER);
    }

    public boolean isOptinAuto() {
        return getBoolean(KEY_CORE_FLAG_OPTIN_AUTO, false);
    }

    public boolean isKeyY1() {
        return getBoolean(KEY_CORE_FLAG_KEY_Y1, false);
    }

    public boolean isLocationsPersistent() {
        return getBoolean(KEY_CORE_LOCATIONS_PERSISTENT, true);
    }

    public boolean isProc() {
        return getBoolean(KEY_CORE_FLAG_PROC, false);
    }

    public boolean isProduction() {
        return getBoolean(KEY_CORE_CONFIG_IS_PROD, false);
    }

    public boolean isWifiScan() {
        return getBoolean(KEY_CORE_LOCATIONS_WIFI_SCAN, true);
    }

    public boolean isWifiCap() {
        return getBoolean(KEY_CORE_WIFI_CAP, true);
    }

    public boolean isCritForce() {
        return getBoolean(KEY_CORE_CRIT_FORCE, false);
    }

    public boolean isResetAppTraces() {
        return getBoolean(KEY_CORE_RESET_APP_TRACES, true);
    }

    public int getLevel() {
        return level;
    }

    public boolean isResetBattery() {
        return getBoolean(KEY_CORE_RESET_BATTERY, true);
    }

    public String getRemoteIp() {
        return getString(KEY_CORE_URL_REMOTE_IP, "");
    }

    public boolean isResetConnectionSetup() {
        return getBoolean(KEY_CORE_RESET_CONNECTION_SETUP, true);
    }

    /**
     * Returns 0 when no id has been stored.
     */
    public long getId() {
        return getLong(KEY_CORE_CONFIG_ID, CORE_CONFIG_ID_DEFAULT);
    }

    public boolean isResetFacetime() {
        return getBoolean(KEY_CORE_RESET_FACETIME, true);
    }

    public String getSdkCompat() {
        return getString(KEY_CORE_CONFIG_SDK_COMPAT, "");
    }

    public boolean isResetQostrace() {
        return getBoolean(KEY_CORE_RESET_QOSTRACE, true);
    }

    /**
     * Package-private base URL; it is empty when unset and serves as the fallback in
     * getSpeedtestConfigUrl.
     */
    String getCfgUrl() {
        return getString(KEY_CORE_URL_CFG, "");
    }

    public boolean isResetRattrace() {
        return getBoolean(KEY_CORE_RESET_RATTRACE, true);
    }

    public String getConfigsUrl() {
        return ServerHelper.resolveUrl(getCfgUrl(), "/mobile_clients/configs/");
    }

    public boolean isResetScheduledTasks() {
        return getBoolean(KEY_CORE_RESET_SCHEDULED_TASKS, true);
    }

    /**
     * Passes getConntestIntervalMinutes, which defaults to 60, to TimeFormatter.toMillis.
     */
    public long getConntestIntervalMs() {
        return TimeFormatter.toMillis(getConntestIntervalMinutes());
    }

    public boolean isResetServiceStateTrace() {
        return getBoolean(KEY_CORE_RESET_SERVICESTATETRACE, true);
    }

    public long getConntestIntervalMinutes() {
        return getLong(KEY_CORE_CONNTEST_INTERVAL_MINUTES, 60L);
    }

    public boolean isResetSignalStrength() {
        return getBoolean(KEY_CORE_RESET_SIGNAL_STRENGTH, true);
    }

    public String getConntestUrl() {
        return getString(KEY_CORE_CONNTEST_URL, "https://www.google.com/favicon.ico");
    }

    public boolean isResetSpeedtestHistory() {
        return getBoolean(KEY_CORE_RESET_SPEEDTEST_HISTORY, true);
    }

    /**
     * Read with getInt to match the INT type the static block gives this key.
     */
    public int getConntestWindowMinutes() {
        return getInt(KEY_CORE_CONNTEST_WNDW_MINUTES, 15);
    }

    public boolean isResetVoiceData() {
        return getBoolean(KEY_CORE_RESET_VOICE_DATA, true);
    }

    /**
     * The aliases from here down delegate to the primary getters, so both names return the same
     * value or the same object.
     */
    public int getVersionCode() {
        return getBuildCode();
    }

    public String getVersionName() {
        return getSdkVersionName();
    }

    public SpeedTestConfig getSpeedTestConfig() {
        return getStConfig();
    }

    public String getDatabaseName() {
        return getDbName();
    }

    public LatencyConfig getLatencyScanConfiguration() {
        return getLatency();
    }

    public TraceRouteConfig getTraceRouteConfiguration() {
        return getTraceRoute();
    }

    /**
     * The storage types the loader can parse. toValueType assigns one to each key from its
     * default.
     */
    protected enum ValueType {
        STRING, BOOLEAN, INT, LONG, DOUBLE, STRING_ARRAY;

        ValueType() {
        }
    }
}
