/*
 * Answers package and uid queries through the Android PackageManager, which is fetched from the
 * context on first use and then reused by every lookup. Package and application-info lookups
 * choose the API 33 flag-object overloads or the older int-flag ones by SDK level. A missing
 * manager or an unknown package becomes a default AppInfo or PackageDetails instead of an
 * exception. Name lookups first check TrafficTypeNames for uids with fixed traffic names, and
 * string and array results fall back to empty values rather than null.
 */
package app.compat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.pkg2.AppInfo;
import app.pkg2.PackageDetails;
import com.tm.util.TrafficTypeNames;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import platform.api.PackageStateAccess;

public final class PackageInfoSource implements PackageStateAccess {

  private final Context context;
  /**
   * Holds the PackageManager supplier; getValue runs PackageManagerInitializer once and caches the
   * result.
   */
  private final Lazy packageManagerLazy;

  // Resolves the package manager from the context on first use.
  private final class PackageManagerInitializer extends Lambda implements Function0 {
    PackageManagerInitializer() {
      super(0);
    }

    @Override
    public final PackageManager invoke() {
      return PackageInfoSource.getContext(PackageInfoSource.this).getPackageManager();
    }
  }

  public PackageInfoSource(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    this.context = context;
    // Creating the lazy does not touch the context; the manager is fetched only when the first
    // lookup calls getPackageManager.
    this.packageManagerLazy = LazyKt.lazy((Function0) (new PackageManagerInitializer()));
  }

  /**
   * Static accessor the inner initializer uses to reach the private context of its enclosing
   * instance.
   */
  public static final Context getContext(PackageInfoSource source) {
    return source.context;
  }

  /**
   * Pre-API 33 path that passes flags as a plain int. A null manager, a null result and
   * NameNotFoundException all give the same default AppInfo, so callers get an object rather than
   * an exception.
   */
  private final AppInfo getApplicationInfoLegacy(String packageName, int flags) {
    AppInfo result;
    try {
      ApplicationInfo applicationInfo = null;
      PackageManager manager = this.getPackageManager();
      if (manager != null) {
        applicationInfo = manager.getApplicationInfo(packageName, flags);
      }
      return applicationInfo != null ? AppInfo.companion.create(applicationInfo) : new AppInfo(0, 0, 0, 0, null, null, 63, null);
    } catch (PackageManager.NameNotFoundException e) {
      result = new AppInfo(0, 0, 0, 0, null, null, 63, null);
    }
    return result;
  }

  /**
   * API 33 path that wraps the same int flags in ApplicationInfoFlags, a class that exists only
   * from API 33, which is why getUidState checks SDK_INT first.
   */
  private final AppInfo getApplicationInfo(String packageName, int flags) {
    AppInfo result;
    try {
      ApplicationInfo applicationInfo = null;
      PackageManager manager = this.getPackageManager();
      if (manager != null) {
        applicationInfo = manager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags));
      }
      return applicationInfo != null ? AppInfo.companion.create(applicationInfo) : new AppInfo(0, 0, 0, 0, null, null, 63, null);
    } catch (PackageManager.NameNotFoundException e) {
      result = new AppInfo(0, 0, 0, 0, null, null, 63, null);
    }
    return result;
  }

  /**
   * Pre-API 33 package lookup; an absent manager, a null result or NameNotFoundException all yield
   * the default PackageDetails.
   */
  private final PackageDetails getPackageInfoLegacy(String packageName, int flags) {
    PackageDetails result;
    try {
      PackageInfo packageInfo = null;
      PackageManager manager = this.getPackageManager();
      if (manager != null) {
        packageInfo = manager.getPackageInfo(packageName, flags);
      }
      return packageInfo != null ? PackageDetails.companion.create(packageInfo) : new PackageDetails(0, 0, null, null, null, null, null, 127, null);
    } catch (PackageManager.NameNotFoundException e) {
      result = new PackageDetails(0, 0, null, null, null, null, null, 127, null);
    }
    return result;
  }

  private final PackageDetails getPackageInfo(String packageName, int flags) {
    PackageDetails result;
    try {
      PackageInfo packageInfo = null;
      PackageManager manager = this.getPackageManager();
      if (manager != null) {
        // The int flags are widened to long because PackageInfoFlags.of takes a long.
        packageInfo = manager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of((long) flags));
      }
      return packageInfo != null ? PackageDetails.companion.create(packageInfo) : new PackageDetails(0, 0, null, null, null, null, null, 127, null);
    } catch (PackageManager.NameNotFoundException e) {
      result = new PackageDetails(0, 0, null, null, null, null, null, 127, null);
    }
    return result;
  }

  /**
   * Reads the cached manager; the first call from any lookup triggers context.getPackageManager().
   */
  private final PackageManager getPackageManager() {
    return (PackageManager) this.packageManagerLazy.getValue();
  }

  @Override
  public String getAppName(ApplicationInfo applicationInfo) {
    Intrinsics.checkNotNullParameter(applicationInfo, "applicationInfo");
    String name;
    // Uids that TrafficTypeNames recognises get its fixed name and never reach the PackageManager.
    if (TrafficTypeNames.isKnownTraffic(applicationInfo.uid)) {
      name = TrafficTypeNames.getTrafficName(applicationInfo.uid);
      Intrinsics.checkNotNullExpressionValue(name, "getTrafficName(...)");
    } else {
      CharSequence label;
      PackageManager manager = this.getPackageManager();
      if (manager != null) {
        label = manager.getApplicationLabel(applicationInfo);
      } else {
        label = null;
      }
      // A missing manager or label becomes an empty string, so the returned name is never null.
      if (label == null) {
        label = "";
      }

      name = label.toString();
    }
    return name;
  }

  @Override
  public PackageDetails getPackageState(String packageName) {
    Intrinsics.checkNotNullParameter(packageName, "packageName");
    // Passes the fixed flag value 128 through the same SDK-gated path as getPackageStateForUid.
    return this.getPackageStateForUid(packageName, 128);
  }

  @Override
  public AppInfo getUidState(String packageName, int flags) {
    Intrinsics.checkNotNullParameter(packageName, "packageName");
    // SDK 33 and above take the flag-object overload; SDK 32, for example, takes the legacy int
    // overload with the same flags.
    return Build.VERSION.SDK_INT >= 33 ? this.getApplicationInfo(packageName, flags) : this.getApplicationInfoLegacy(packageName, flags);
  }

  @Override
  public String getPackageNameForUid(int uid) {
    String name;

    if (TrafficTypeNames.isKnownTraffic(uid)) {
      name = TrafficTypeNames.getTrafficName(uid);
      Intrinsics.checkNotNullExpressionValue(name, "getTrafficName(...)");
    } else {
      String nameForUid;
      PackageManager manager = this.getPackageManager();
      if (manager != null) {
        // getNameForUid returns null for a uid with no package, and that null is mapped to an
        // empty string below.
        nameForUid = manager.getNameForUid(uid);
      } else {
        nameForUid = null;
      }

      if (nameForUid == null) {
        nameForUid = "";
      }

      name = nameForUid;
    }

    return name;
  }

  @Override
  public PackageDetails getPackageStateForUid(String packageName, int flags) {
    Intrinsics.checkNotNullParameter(packageName, "packageName");
    return Build.VERSION.SDK_INT >= 33 ? this.getPackageInfo(packageName, flags) : this.getPackageInfoLegacy(packageName, flags);
  }

  @Override
  public String[] getPackagesForUid(int uid) {
    String[] packages;
    PackageManager manager = this.getPackageManager();
    if (manager != null) {
      packages = manager.getPackagesForUid(uid);
    } else {
      packages = null;
    }
    // Null from the manager becomes an empty array, so callers can iterate without a null check.
    if (packages == null) {
      packages = new String[0];
    }
    return packages;
  }
}
