/*
 * Wraps power and screen state queries on the provider from ServiceRegistry.getSimInfoProvider().
 * Each query sits behind an SDK level check, so it runs only on releases that support it. A false
 * result can mean the state is off, the SDK is too old, or the query threw.
 */
package com.tm.util;

import android.os.Build;

import com.tm.monitoring.RoMonitor;
import app.compat.ServiceRegistry;
import platform.api.PowerAccess;

/**
 * Version-gated queries to the platform service; any failure is logged and yields false.
 */
public abstract class PermissionUtil
{
    /**
     * Compares ServiceRegistry.getSdkVersion() with M (23). Below that, or on exception, the result
     * is false; otherwise isDeviceIdleMode() is returned.
     */
    public static boolean isPermissionGrantedApi23()
    {
        boolean result= false;

        try
        {
            if (ServiceRegistry.getSdkVersion()>=Build.VERSION_CODES.M)
            {
                result = ServiceRegistry.getSimInfoProvider().isDeviceIdle();
            }
        }
        catch(Exception e)
        {
            RoMonitor.logException(e);
        }

        return result;
    }

    public static boolean isPermissionStringGranted()
    {
        boolean result= false;

        // The version check comes before the try, so below M the method returns without touching
        // the provider.
        if ((ServiceRegistry.getSdkVersion()<Build.VERSION_CODES.M))
            return result;
        try
        {
            String simOp = RoMonitor.getAppPackageName();
            // Asks whether the app's own package is exempt from battery optimizations; a null or
            // empty package name leaves the result false.
            if (simOp != null && simOp.length() > 0)
                result = ServiceRegistry.getSimInfoProvider().isIgnoringBatteryOptimizations(simOp);
        }
        catch(Exception e)
        {
            RoMonitor.logException(e);
        }

        return result;
    }

    public static boolean isSecureApi20()
    {
        boolean result= false;
        PowerAccess device = null;

        try
        {
            // The provider is fetched before the version check because both branches use it.
            device = ServiceRegistry.getSimInfoProvider();

            // From KITKAT_WATCH (20) up, isInteractive is asked; older releases fall back to
            // isScreenOn.
            if (ServiceRegistry.getSdkVersion()>= Build.VERSION_CODES.KITKAT_WATCH)
            {
                result = device.isInteractive();
            }
            else
            {
                result = device.isScreenOn();
            }
        }
        catch(Exception e)
        {
            RoMonitor.logException(e);
        }

        return result;
    }

    public static boolean isApi24Ok()
    {
        boolean result= false;

        try
        {
            if (ServiceRegistry.getSdkVersion()>=Build.VERSION_CODES.N)
            {
                // Reports sustained performance mode, which is queried only from N (24).
                result = ServiceRegistry.getSimInfoProvider().isSustainedPerformanceMode();
            }
        }
        catch(Exception e)
        {
            RoMonitor.logException(e);
        }

        return result;
    }

    public static boolean isApi21Ok()
    {
        boolean result= false;

        try
        {
            if (ServiceRegistry.getSdkVersion()>=Build.VERSION_CODES.LOLLIPOP)
            {
                // Reports power save mode, which is queried only from LOLLIPOP (21).
                result = ServiceRegistry.getSimInfoProvider().isPowerSaveMode();
            }
        }
        catch(Exception e)
        {
            RoMonitor.logException(e);
        }

        return result;
    }
}
