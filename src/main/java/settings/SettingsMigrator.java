/*
 * Brings stored preferences up to version 4 by running, in ascending order, each step whose
 * version exceeds the stored one; every step writes its own version at the end. migrateIfNeeded is
 * the entry point and returns at once when the stored version is already 4 or more.
 */
package settings;

import android.content.SharedPreferences;

import app.support.AndroidVersion;
import preferences.AppPreferences;

public class SettingsMigrator {

    private void runMigrations() {
        // Each check re-reads the version, so from 0 all four steps run and from 2 only steps 3
        // and 4.
        if (AppPreferences.getVersion() < 1) {
            clearLiAndWifiKeys();
        }
        if (AppPreferences.getVersion() < 2) {
            clearLegacyPrefs();
        }
        if (AppPreferences.getVersion() < 3) {
            finishStep(3);
        }
        if (AppPreferences.getVersion() < 4) {
            upgradeToVersion4();
        }
    }

    private void clearLegacyPrefs(){
        SharedPreferences preferences = AppPreferences.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("KEY_SHOW_SMSG_DLG");
        editor.remove("KEY_SPEEDTEST_COUNT");
        editor.remove("KEY_SPEED_NOTIFICATION_MOBILE_ENABLED");
        editor.remove("KEY_SPEED_NOTIFICATION_MOBILE");
        editor.remove("KEY_SPEED_NOTIFICATION_WIFI_ENABLED");
        editor.remove("KEY_SPEED_NOTIFICATION_WIFI");
        editor.remove("KEY_QUALITY_NETWORK_COVERAGE_FEEDBACK");
        editor.remove("KEY_QUALITY_DATA_SERVICE_FEEDBACK");
        editor.remove("KEY_QUEST_INFO_TITLE");
        editor.remove("KEY_QUEST_INFO_CONTENT");
        editor.remove("KEY_DEVICE_MCC");
        editor.remove("KEY_DEVICE_MNC");
        editor.remove("KEY_SORT_ORDER_HISTORY");
        // All removals go in one commit before the version is raised.
        editor.commit();
        AppPreferences.setVersion(2);
    }

    private void upgradeToVersion4() {
        // Only SDK level 29 gets the migration flag here; other levels only have the version
        // raised.
        if (AndroidVersion.getSdkVersion() == 29) {
            AppPreferences.setMigrationFlag(true);
        }
        AppPreferences.setVersion(4);
    }

    private void clearLiAndWifiKeys() {
        SharedPreferences preferences = AppPreferences.getPreferences();
        SharedPreferences.Editor removeKeys = preferences.edit();
        // Removals are staged in the editor, not in the iterated map, and applied by the single
        // commit.
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith("KEY_LI_") || key.startsWith("KEY_WIFI_")) {
                removeKeys.remove(key);
            }
        }
        removeKeys.commit();
        AppPreferences.setVersion(1);
    }

    private void finishStep(int step){
        AppPreferences.setMigrationFlag(true);
        AppPreferences.setVersion(step);
    }

    public static void migrateIfNeeded() {
        if (AppPreferences.getVersion() >= 4) {
            return;
        }

        SettingsMigrator migrator = new SettingsMigrator();
        migrator.runMigrations();
    }
}
