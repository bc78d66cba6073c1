package util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import app.core.AppDependencies;

/**
 * Flags derived from the state of the device.
 */
public final class AppFlags {
    private AppFlags() {
    }

    /**
     * Whether the app holds usage access (android:get_usage_stats). False below API 23 and on any
     * error.
     */
    public static boolean hasUsageAccess() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                Context context = AppDependencies.INSTANCE.getAppContext();
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                return appOps.checkOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName) == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The usage-access reminder is off once usage access is granted.
     */
    public static boolean isDisabled() {
        return hasUsageAccess();
    }
}
