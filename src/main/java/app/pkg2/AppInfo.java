/*
 * Captures a fixed snapshot of an installed application's SDK levels, uid, label and package name
 * from an ApplicationInfo. Companion.create reads each field, gates the API-dependent SDK fields
 * and gets the label through getLabel. It then hands everything to the primary constructor, which
 * rejects a null label or package name. The second constructor fills defaults chosen by a bit mask
 * before delegating to the primary one.
 */
package app.pkg2;

import android.content.pm.ApplicationInfo;
import android.os.Build;

import app.compat.ServiceRegistry;

import com.tm.monitoring.RoMonitor;
import com.tm.util.SafeEvaluator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppInfo {
    public static final Companion companion = new Companion(null);
    private final int compileSdkVersion;
    private final String applicationLabel;
    private final String packageName;
    private final int minSdkVersion;
    private final int targetSdkVersion;
    private final int uid;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Any exception from the roaming provider's name lookup is logged through RoMonitor and
         * turned into an empty label, so a failed lookup never aborts create.
         */
        private final String getLabel(ApplicationInfo applicationInfo) {
            try {
                return ServiceRegistry.getRoamingProvider().getAppName(applicationInfo);
            } catch (Exception exception) {
                RoMonitor.logException(exception);
                return "";
            }
        }

        /**
         * A null applicationInfo throws NullPointerException at the parameter check, before any
         * field is read.
         */
        public final AppInfo create(ApplicationInfo applicationInfo) {
            Intrinsics.checkNotNullParameter(applicationInfo, "applicationInfo");
            // minSdkVersion is only readable from API 24 on, compileSdkVersion from API 31 on
            int minSdkVersion = ((Number) SafeEvaluator.valueIfApiAtLeast(this, Build.VERSION_CODES.N, -1,
                    receiver -> applicationInfo.minSdkVersion)).intValue();
            // targetSdkVersion is read directly with no API gate, unlike the fields on either side
            // of it.
            int targetSdkVersion = applicationInfo.targetSdkVersion;
            // The fallbacks differ: minSdkVersion above gets -1 below its gate, while
            // compileSdkVersion gets 0 below this one.
            int compileSdkversion =
                    ((Number) SafeEvaluator.valueIfApiAtLeast(this, Build.VERSION_CODES.S, 0,
                            receiver -> applicationInfo.compileSdkVersion)).intValue();
            int uid = applicationInfo.uid;
            String applicationLabel = getLabel(applicationInfo);
            String packageName = applicationInfo.packageName;
            // A null packageName throws NullPointerException here, so no AppInfo is built without
            // one.
            Intrinsics.checkNotNullExpressionValue(packageName, "packageName");

            // Arguments follow the constructor's order (min, target, compile, uid, label,
            // package), not the order the fields are declared in.
            return new AppInfo(minSdkVersion, targetSdkVersion, compileSdkversion, uid, applicationLabel, packageName);
        }
    }


    public AppInfo(int minSdkVersion, int targetSdkVersion, int compileSdkVersion,
                   int uid, String applicationLabel, String packageName) {
        Intrinsics.checkNotNullParameter(applicationLabel, "applicationLabel");
        Intrinsics.checkNotNullParameter(packageName, "packageName");

        this.minSdkVersion = minSdkVersion;
        this.targetSdkVersion = targetSdkVersion;
        this.compileSdkVersion = compileSdkVersion;
        this.uid = uid;
        this.applicationLabel = applicationLabel;
        this.packageName = packageName;
    }

    public final String getApplicationLabel() {
        return applicationLabel;
    }

    public final int getCompileSdkVersion() {
        return compileSdkVersion;
    }

    public final int getMinSdkVersion() {
        return minSdkVersion;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final int getTargetSdkVersion() {
        return targetSdkVersion;
    }

    public final int getUid() {
        return uid;
    }

    /**
     * Each set bit in i replaces one argument with its default, in parameter order: 1
     * minSdkVersion, 2 targetSdkVersion, 4 compileSdkVersion, 8 uid, 16 applicationLabel, 32
     * packageName; numbers default to 0 and strings to "". For example i = 17 (1 + 16) keeps the
     * target, compile, uid and package arguments but passes minSdkVersion 0 and label "".
     */
    public AppInfo(int minSdkVersion2, int targetSdkVersion2, int compileSdkVersion2,
                   int uid2, String applicationLabel2, String packageName2, int i,
                   DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? 0 : minSdkVersion2, (i & 2) != 0 ? 0 : targetSdkVersion2,
                (i & 4) != 0 ? 0 : compileSdkVersion2, (i & 8) == 0 ? uid2 : 0,
                (i & 16) != 0 ? "" : applicationLabel2, (i & 32) != 0 ? "" : packageName2);
    }
}
