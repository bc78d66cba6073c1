package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppDependencies;

/**
 * The app's own settings, kept in the SharedPreferences that createSharedPreferences makes and
 * BaseApp stores in AppDependencies. All members are static; every read goes to the stored
 * preferences, so there is no cached copy to go stale.
 */
public final class AppPreferences {

    private static final String KEY_VERSION = "KEY_PREFS_VERSION";
    private static final String KEY_MIGRATION_FLAG = "KEY_MIGRATION_FLAG";
    private static final String KEY_FIRST_PERMISSION_REQUEST = "KEY_FIRST_PERMISSION_REQUEST";
    private static final String KEY_LAUNCH_COUNT = "KEY_LAUNCH_COUNT";
    private static final String KEY_RATING_ENABLED = "KEY_RATING_ENABLED";
    private static final String KEY_LINE_SPEED_PROMPT = "KEY_LINE_SPEED_PROMPT";
    private static final String KEY_SELECTED_SPEED_ID = "KEY_SELECTED_SPEED_ID";
    private static final String KEY_RESULT_DETAILS_EXPANDED = "KEY_RESULT_DETAILS_EXPANDED";
    private static final String KEY_VENDOR_WARNING = "KEY_VENDOR_WARNING";
    private static final String KEY_BG_PROMPT_COUNT = "KEY_BG_PROMPT_COUNT";
    private static final String KEY_BG_PROMPT_SHOWN = "KEY_BG_PROMPT_SHOWN";
    private static final String KEY_LOCATION_CACHE_KEY = "KEY_LOCATION_CACHE_KEY";
    private static final String KEY_LOCATION_CACHE_TIME = "KEY_LOCATION_CACHE_TIME";
    // Per-BSSID keys; the BSSID is appended.
    private static final String KEY_BSSID_ENTRY = "KEY_BSSID_ENTRY_";
    private static final String KEY_BSSID_IGNORED = "KEY_BSSID_IGNORED_";
    private static final String KEY_BSSID_DOWNLINK = "KEY_BSSID_DL_";
    private static final String KEY_BSSID_UPLINK = "KEY_BSSID_UL_";
    private static final String KEY_BSSID_LATITUDE = "KEY_BSSID_LAT_";
    private static final String KEY_BSSID_LONGITUDE = "KEY_BSSID_LON_";

    private AppPreferences() {
    }

    /**
     * A location stored for a Wi-Fi network. Coordinates are degrees scaled by 1e6.
     */
    public static final class LocationEntry {
        public final int latitude;
        public final int longitude;

        public LocationEntry(int latitude, int longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Opens the app's default preference file (mode private). Needs the app context in
     * AppDependencies.
     */
    public static SharedPreferences createSharedPreferences() {
        Context context = AppDependencies.INSTANCE.getAppContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Makes sure the preferences are in AppDependencies, creating them when BaseApp has not yet.
     */
    public static SharedPreferences load() {
        if (AppDependencies.sharedPreferences == null) {
            AppDependencies.INSTANCE.setSharedPreferences(createSharedPreferences());
        }
        return AppDependencies.sharedPreferences;
    }

    public static SharedPreferences getPreferences() {
        return load();
    }

    private static SharedPreferences.Editor edit() {
        return getPreferences().edit();
    }

    // --- settings version / migration

    public static int getVersion() {
        return getPreferences().getInt(KEY_VERSION, 0);
    }

    public static void setVersion(int version) {
        edit().putInt(KEY_VERSION, version).apply();
    }

    public static void setMigrationFlag(boolean flag) {
        edit().putBoolean(KEY_MIGRATION_FLAG, flag).apply();
    }

    // --- permissions

    /**
     * True until the first permission request has been answered.
     */
    public static boolean isFirstPermissionRequest() {
        return getPreferences().getBoolean(KEY_FIRST_PERMISSION_REQUEST, true);
    }

    public static void setFirstPermissionRequest(boolean first) {
        edit().putBoolean(KEY_FIRST_PERMISSION_REQUEST, first).apply();
    }

    /**
     * How often the background-location prompt was considered.
     */
    public static int getPromptCount() {
        return getPreferences().getInt(KEY_BG_PROMPT_COUNT, 0);
    }

    public static void incrementPromptCount() {
        edit().putInt(KEY_BG_PROMPT_COUNT, getPromptCount() + 1).apply();
    }

    public static void markPromptShown() {
        edit().putBoolean(KEY_BG_PROMPT_SHOWN, true).apply();
    }

    // --- counters and one-off dialogs

    /**
     * Number of result screens shown so far.
     */
    public static int getLaunchCount() {
        return getPreferences().getInt(KEY_LAUNCH_COUNT, 0);
    }

    public static void setLaunchCount(int count) {
        edit().putInt(KEY_LAUNCH_COUNT, count).apply();
    }

    public static boolean isRatingEnabled() {
        return getPreferences().getBoolean(KEY_RATING_ENABLED, true);
    }

    public static void setRatingEnabled(boolean enabled) {
        edit().putBoolean(KEY_RATING_ENABLED, enabled).apply();
    }

    /**
     * Whether the vendor (startup / protected apps) settings dialog is still to be shown.
     */
    public static boolean shouldShowVendorWarning() {
        return getPreferences().getBoolean(KEY_VENDOR_WARNING, true);
    }

    public static void setVendorWarningShown(boolean show) {
        edit().putBoolean(KEY_VENDOR_WARNING, show).apply();
    }

    /**
     * Same flag as setVendorWarningShown: the settings dialog clears it once the user acted on it.
     */
    public static void setDialogPending(boolean pending) {
        setVendorWarningShown(pending);
    }

    /**
     * Whether the line-speed question is asked before a Wi-Fi test.
     */
    public static boolean isPromptEnabled() {
        return getPreferences().getBoolean(KEY_LINE_SPEED_PROMPT, true);
    }

    /**
     * Takes the value to store for isPromptEnabled, i.e. false once "don't show again" is ticked.
     */
    public static void setDontShowAgain(boolean promptEnabled) {
        edit().putBoolean(KEY_LINE_SPEED_PROMPT, promptEnabled).apply();
    }

    // --- mobile tariff (NetworkSpeedEntry) selection; -1 means none chosen

    public static int getSelectedSpeedId() {
        return getPreferences().getInt(KEY_SELECTED_SPEED_ID, -1);
    }

    public static void setSelectedSpeedId(int id) {
        edit().putInt(KEY_SELECTED_SPEED_ID, id).apply();
    }

    public static int getSelectedSpeedEntryId() {
        return getSelectedSpeedId();
    }

    public static void setSelectedSpeedEntryId(int id) {
        setSelectedSpeedId(id);
    }

    public static int getSpeedId() {
        return getSelectedSpeedId();
    }

    public static boolean isResultDetailsExpanded() {
        return getPreferences().getBoolean(KEY_RESULT_DETAILS_EXPANDED, false);
    }

    public static void setResultDetailsExpanded(boolean expanded) {
        edit().putBoolean(KEY_RESULT_DETAILS_EXPANDED, expanded).apply();
    }

    // --- fixed line speeds per Wi-Fi BSSID

    /**
     * The FixedLineSpeedEntry id stored for this BSSID, or -1.
     */
    public static int idForBssid(String bssID) {
        return getPreferences().getInt(KEY_BSSID_ENTRY + bssID, -1);
    }

    public static void saveLineSpeedEntryId(String bssID, int id) {
        edit().putInt(KEY_BSSID_ENTRY + bssID, id).apply();
    }

    public static void saveFixedLineEntryId(String bssID, int id) {
        saveLineSpeedEntryId(bssID, id);
    }

    /**
     * True when the user chose not to be asked about this BSSID again.
     */
    public static boolean isBssidIgnored(String bssID) {
        return getPreferences().getBoolean(KEY_BSSID_IGNORED + bssID, false);
    }

    public static void setBssidFlag(String bssID, boolean ignored) {
        edit().putBoolean(KEY_BSSID_IGNORED + bssID, ignored).apply();
    }

    public static void saveFixedLineFlag(String bssID, boolean ignored) {
        setBssidFlag(bssID, ignored);
    }

    /**
     * A real BSSID (not empty, not the all-zero placeholder) that the user has not chosen to
     * ignore.
     */
    public static boolean isValidBssid(String bssID) {
        if (bssID == null || bssID.isEmpty() || bssID.equalsIgnoreCase("00:00:00:00:00:00") || bssID.equalsIgnoreCase("02:00:00:00:00:00")) {
            return false;
        }
        return !isBssidIgnored(bssID);
    }

    /**
     * Keeps the last measured Wi-Fi line bitrates for this BSSID.
     */
    public static void recordWifiSpeed(String bssID, long downlinkBitrate, long uplinkBitrate) {
        if (bssID == null) {
            return;
        }
        edit().putLong(KEY_BSSID_DOWNLINK + bssID, downlinkBitrate).putLong(KEY_BSSID_UPLINK + bssID, uplinkBitrate).apply();
    }

    /**
     * The location stored for this BSSID, or null when there is none.
     */
    public static LocationEntry getStoredLocation(String bssID) {
        SharedPreferences preferences = getPreferences();
        if (bssID == null || !preferences.contains(KEY_BSSID_LATITUDE + bssID) || !preferences.contains(KEY_BSSID_LONGITUDE + bssID)) {
            return null;
        }
        return new LocationEntry(preferences.getInt(KEY_BSSID_LATITUDE + bssID, 0), preferences.getInt(KEY_BSSID_LONGITUDE + bssID, 0));
    }

    // --- location cache of LocationServiceImpl

    public static String getLocationCacheKey() {
        return getPreferences().getString(KEY_LOCATION_CACHE_KEY, "");
    }

    public static void setLocationCacheKey(String key) {
        edit().putString(KEY_LOCATION_CACHE_KEY, key).apply();
    }

    public static long getLocationCacheTime() {
        return getPreferences().getLong(KEY_LOCATION_CACHE_TIME, -1L);
    }

    public static void setLocationCacheTime(long time) {
        edit().putLong(KEY_LOCATION_CACHE_TIME, time).apply();
    }
}
