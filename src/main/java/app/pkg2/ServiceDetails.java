/*
 * Holds the permission and class name of one declared service, read from a ServiceInfo by
 * Companion.create, with a null value stored as "". The only public constructor takes an extra
 * marker argument that it ignores, so create passes null for it.
 */
package app.pkg2;

import android.content.pm.ServiceInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Container for details of an Android service.
 */
public final class ServiceDetails {
    public static final Companion companion = new Companion(null);
    private final String permission;
    private final String name;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns a new instance on each call; a null serviceInfo throws NullPointerException
         * before anything is read.
         */
        public final ServiceDetails create(ServiceInfo serviceInfo) {
            Intrinsics.checkNotNullParameter(serviceInfo, "serviceInfo");
            String permission = serviceInfo.permission;
            if (permission == null) {
                permission = "";
            }
            String serviceName = serviceInfo.name;
            if (serviceName == null) {
                serviceName = "";
            }

            return new ServiceDetails(permission, serviceName, null);
        }
    }

    public final String getName() {
        return name;
    }

    public final String getPermission() {
        return permission;
    }

    /**
     * Does no null checks of its own; create supplies strings that are never null.
     */
    private ServiceDetails(String permission, String serviceName) {
        this.permission = permission;
        this.name = serviceName;
    }

    public ServiceDetails(String str, String str2, DefaultConstructorMarker defaultConstructorMarker) {
        this(str, str2);
    }
}
