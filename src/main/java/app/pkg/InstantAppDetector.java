/*
 * Reports whether the app runs as an instant app, caching the answer per application context. On
 * API O and later it asks the package manager; on earlier versions it probes for a supervisor
 * runtime class. The method is synchronized, so the two static fields change together.
 */
package app.pkg;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public abstract class InstantAppDetector {
    private static Context appContext;
    private static Boolean instantAppCache;

    public static synchronized boolean isInstantApp2(Context context) {
        Context applicationContext;
        applicationContext = context.getApplicationContext();
        // The cached answer is reused only when a result is stored and the same application
        // context object, compared by identity, was seen before.
        if (!(appContext == null || instantAppCache == null || appContext != applicationContext)) {
            return instantAppCache.booleanValue();
        }
        instantAppCache = null;
        if (PlatformVersion.isAtLeastO()) {
            instantAppCache = Boolean.valueOf(applicationContext.getPackageManager().isInstantApp());
        } else {
            try {
                context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                instantAppCache = Boolean.valueOf(true);
            } catch (ClassNotFoundException e) {
                instantAppCache = Boolean.valueOf(false);
            }
        }
        appContext = applicationContext;
        return instantAppCache.booleanValue();
    }
}
