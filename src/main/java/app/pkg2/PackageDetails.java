/*
 * Turns a PackageInfo into a PackageDetails value that holds no nulls: missing strings become "",
 * a missing applicationInfo gives uid 0, and missing arrays become empty lists. Companion.create
 * gathers the scalar fields and passes the services array to parseServices, which converts each
 * entry with ServiceDetails.companion.create. It turns requestedPermissions into a list through
 * toList. The constructor then rejects any null string or list, so every getter returns a non-null
 * value. The second constructor substitutes defaults chosen by a bit mask.
 */
package app.pkg2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PackageDetails {
    public static final Companion companion = new Companion(null);
    private final int uid;
    private final int versionCode;
    private final String packageName;
    private final String versionName;
    private final String sharedUserId;
    private final List services;
    private final List requestedPermissions;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * A null array yields the Kotlin library's empty list; otherwise ArraysKt.toList gives the
         * elements in array order, so an empty array also ends up as an empty list.
         */
        private final List toList(String[] arrayOfString) {
            List list;

            if (arrayOfString != null) {
                list = ArraysKt.toList(arrayOfString);
                if (list != null) {
                    return list;
                }
            }
            list = CollectionsKt.emptyList();

            return list;
        }

        /**
         * The "pi" check throws NullPointerException on a null argument before any field is read.
         */
        public final PackageDetails create(PackageInfo packageInfo) {
            Intrinsics.checkNotNullParameter(packageInfo, "pi");
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // A PackageInfo may carry no applicationInfo, in which case uid falls back to 0 rather
            // than failing.
            int uid = applicationInfo != null ? applicationInfo.uid : 0;
            int versionCode = packageInfo.versionCode;
            String packageName = packageInfo.packageName;
            if (packageName == null) {
                packageName = "";
            }
            String versionName = packageInfo.versionName;
            if (versionName == null) {
                versionName = "";
            }
            String sharedUserId = packageInfo.sharedUserId;
            // sharedUserId gets the same null-to-empty treatment inline that packageName and
            // versionName got above, since the constructor rejects null strings.
            return new PackageDetails(uid, versionCode, packageName, versionName, sharedUserId != null ? sharedUserId : "", parseServices(packageInfo),
                    toList(packageInfo.requestedPermissions));
        }

        /**
         * Keeps the array order of the services; a null array gives an empty list, while any
         * non-null array, even an empty one, gives a new ArrayList that can hold one
         * ServiceDetails per entry.
         */
        public final List parseServices(PackageInfo packageInfo) {
            Intrinsics.checkNotNullParameter(packageInfo, "pi");
            ServiceInfo[] serviceInfos = packageInfo.services;
            List serviceList;
            if (serviceInfos != null) {
                serviceList = new ArrayList<>();
                for (ServiceInfo serviceInfo : serviceInfos) {
                    ServiceDetails.Companion serviceCompanion = ServiceDetails.companion;
                    // A null entry in the services array throws NullPointerException here,
                    // aborting the whole parse rather than skipping that entry.
                    Intrinsics.checkNotNull(serviceInfo);

                    ServiceDetails serviceDetails = serviceCompanion.create(serviceInfo);
                    if (serviceDetails != null) {
                        serviceList.add(serviceDetails);
                    }
                }
            } else {
                serviceList = CollectionsKt.emptyList();
            }

            return serviceList;
        }
    }

    public PackageDetails(int uid, int versionCode, String packageName, String versionName,
                          String sharedUserId, List services, List requestedPermissions) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(versionName, "versionName");
        Intrinsics.checkNotNullParameter(sharedUserId, "sharedUserId");
        // The "serviceInfos" label only names the services argument in the exception message.
        Intrinsics.checkNotNullParameter(services, "serviceInfos");
        Intrinsics.checkNotNullParameter(requestedPermissions, "requestedPermissions");

        this.uid = uid;
        this.versionCode = versionCode;
        this.packageName = packageName;
        this.versionName = versionName;
        this.sharedUserId = sharedUserId;
        this.services = services;
        this.requestedPermissions = requestedPermissions;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final List getRequestedPermissions() {
        return requestedPermissions;
    }

    public final List getServices() {
        return services;
    }

    public final String getSharedUserId() {
        return sharedUserId;
    }

    public final int getUid() {
        return uid;
    }

    public final int getVersionCode() {
        return versionCode;
    }

    public final String getVersionName() {
        return versionName;
    }

    /**
     * Bits map to parameters in order: 1 uid, 2 versionCode, 4 packageName, 8 versionName, 16
     * sharedUserId, 32 services, 64 requestedPermissions; set bits give 0, "" or an empty list.
     * For example mask 96 (32 + 64) keeps all the scalar arguments but passes two empty lists.
     */
    public PackageDetails(int uid, int versionCode, String packageName, String versionName, String sharedUserId,
                          List services, List requestedPermissions, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : uid,
                (mask & 2) != 0 ? 0 : versionCode,
                (mask & 4) != 0 ? "" : packageName,
                (mask & 8) != 0 ? "" : versionName,
                (mask & 16) != 0 ? "" : sharedUserId,
                (mask & 32) != 0 ? CollectionsKt.emptyList() : services,
                (mask & 64) != 0 ? CollectionsKt.emptyList() : requestedPermissions);
    }
}
