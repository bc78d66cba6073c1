/*
 * Package lookups: app names, package details by name or by name and uid, AppInfo by name and uid,
 * and the package names for a uid.
 */
package platform.api;

import android.content.pm.ApplicationInfo;

import app.pkg2.AppInfo;
import app.pkg2.PackageDetails;

public interface PackageStateAccess {
    String getAppName(ApplicationInfo applicationInfo);

    PackageDetails getPackageState(String str);

    AppInfo getUidState(String str, int i);

    String getPackageNameForUid(int i);

    PackageDetails getPackageStateForUid(String str, int i);

    String[] getPackagesForUid(int i);
}
