package usageaccess;

import android.app.Activity;
import android.content.Intent;

import util.AppFlags;

/**
 * Usage-access (android:get_usage_stats) helpers for the usage screen.
 */
public final class UsagePermissionHelper {
    /** Request code of the usage-access settings screen. */
    public static final int REQUEST_USAGE_ACCESS = 12894;

    private UsagePermissionHelper() {
    }

    /**
     * Opens the system usage-access settings; the answer comes back to the activity's
     * onActivityResult with REQUEST_USAGE_ACCESS.
     */
    public static void openUsageSettings(Activity activity) {
        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        activity.startActivityForResult(intent, REQUEST_USAGE_ACCESS);
    }

    public static boolean isUsagePermitted(Activity activity) {
        return AppFlags.hasUsageAccess();
    }

    public static boolean checkUsageAccess(Activity activity) {
        return isUsagePermitted(activity);
    }

    /**
     * The settings screen always reports RESULT_CANCELED, so the result code carries nothing; the
     * caller reads the access state again with isUsagePermitted when it resumes.
     */
    public static void handleResult(int resultCode) {
    }
}
