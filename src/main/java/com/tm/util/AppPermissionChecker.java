/*
 * Checks whether the running app's own package declares the service components it needs: it
 * fetches the package state for the app's package name and then searches the declared services by
 * class name. On SDK 21 and above, both the plain service class and the job service class must be
 * declared. Below 21, the plain service decides alone. Any failure while fetching the package
 * state is logged and yields false.
 */
package com.tm.util;

import android.content.Context;

import com.tm.monitoring.RoMonitor;
import app.compat.ServiceClasses;
import app.compat.ServiceRegistry;
import app.pkg2.PackageDetails;
import app.pkg2.ServiceDetails;
import platform.api.PackageStateAccess;

import java.util.List;
import java.util.Objects;

public final class AppPermissionChecker {
    public static final AppPermissionChecker INSTANCE = new AppPermissionChecker();

    private AppPermissionChecker() {
    }

    public static final boolean hasRequiredPermissions(Context context) {
        boolean hasPermission = false;
        String packageName = context.getPackageName();
        PackageStateAccess packageAccess = ServiceRegistry.Companion.getRoamingProvider();
        PackageDetails packageDetails;
        try {
            // A null package name throws here, inside the try, so it is logged and reported as
            // false instead of escaping.
            Objects.requireNonNull(packageName);
            packageDetails = packageAccess.getPackageStateForUid(packageName, 4);
        } catch (Exception e) {
            RoMonitor.logException(e);
            return false;
        }

        AppPermissionChecker checker = INSTANCE;
        ServiceClasses serviceClasses = ServiceClasses.INSTANCE;
        boolean hasService = checker.isComponentDeclared(packageDetails, serviceClasses.getServiceClass());
        if(ServiceRegistry.Companion.getSdkVersion() >= 21) {
            if(hasService && checker.isComponentDeclared(packageDetails, serviceClasses.getJobServiceClass())) {
                hasPermission = true;
            }
        } else {
            hasPermission = hasService;
        }
        return hasPermission;
    }

    private final boolean isComponentDeclared(PackageDetails packageInfo, Class componentClass) {
        String name = componentClass.getName();
        boolean found = false;

        // The match is by fully qualified class name, and the loop scans every entry without
        // stopping early.
        for (ServiceDetails serviceDetails : (List<ServiceDetails>) packageInfo.getServices()) {
            if (Objects.equals(serviceDetails.getName(), name)) {
                found = true;
            }
        }

        return found;
    }
}
