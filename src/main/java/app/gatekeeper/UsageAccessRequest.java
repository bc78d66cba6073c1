/*
 * Handles redirecting the user to the system usage-access settings screen and checking whether
 * that access is granted. The check lives in Companion.isUsageAccessGranted, and DefaultPredicate
 * reuses it as the default predicate. openUsageSettings starts the settings screen from the
 * activity held by the base class's reference and then calls startWhenReady.
 */
package app.gatekeeper;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UsageAccessRequest extends ActivityRedirect {
    public static final Companion Companion = new Companion(null);
    private static final Function1 defaultPredicate = DefaultPredicate.INSTANCE;

    // Default-argument bridge: bit 2 of the mask selects the default predicate.
    public UsageAccessRequest(AppCompatActivity appCompatActivity, Class cls, Function1 transformer, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // If the mask has the value 4 set, the predicate argument passed in is ignored.
        this(appCompatActivity, cls, (i & 4) != 0 ? defaultPredicate : transformer);
    }

    public final void openUsageSettings() {
        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        intent.setFlags(8388608);
        // The activity is held weakly, so if it has already been collected, nothing is launched
        // and startWhenReady is not called.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivityRef().get();
        if (appCompatActivity != null) {
            appCompatActivity.startActivity(intent);
            startWhenReady();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns false below API 23, when any lookup throws, and for every app-ops result other
         * than 0.
         */
        public final boolean isUsageAccessGranted(AppCompatActivity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            boolean z = false;
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);
                    if (((AppOpsManager) activity.getSystemService(AppOpsManager.class)).checkOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName) == 0) {
                        z = true;
                    }
                }
            } catch (Exception e) {
            }
            return z;
        }
    }

    /**
     * The base constructor runs before the null checks, so a null argument reaches the superclass
     * before it is rejected.
     */
    public UsageAccessRequest(AppCompatActivity activity, Class cls, Function1 predicate) {
        super(activity, cls, predicate);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(cls, "resultActivity");
        Intrinsics.checkNotNullParameter(predicate, "predicate");
    }
}
