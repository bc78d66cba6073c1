package com.tm.util;

import android.content.Context;
import android.util.Log;

import com.tm.monitoring.RoMonitor;
import diag.report.ServerHelper;
import diag.report.UploadListenerAdapter;
import diag.report.UploadResult;
import lifecycle.LifecycleStateMachine;
import netinfo.StorageInfo;
import ixnebex.IxneBexContext;

import java.util.List;

/**
 * Debug logging helper for the SDK: logs startup configuration and permissions and, when enabled, attaches listeners that log
 * lifecycle state changes and message transmissions.
 */
public abstract class SdkInitializer {

    /**
     * Set only by init. Until init has run with both flags true, SdkLog.log drops every message,
     * including those from logStartupInfo.
     */
    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Name used in log tags and messages.
     */
    private static String sdkName = "IxneBex";

    private static class LifecycleListener implements LifecycleStateMachine.Listener {

        @Override
        public void onEnter(LifecycleStateMachine.State state) {
            // HEARTBEAT and INACTIVE are both reported as "inactive". A state not listed here is
            // logged with an empty name.
            String stateName = "";
            switch (state) {
                case ACTIVE:
                    stateName = "active";
                    break;
                case HEARTBEAT:
                case INACTIVE:
                    stateName = "inactive";
                    break;
                case STARTING:
                    stateName = "starting";
                    break;
                case UNKNOWN:
                    stateName = "unknown";
                    break;
            }
            SdkLog.log(SdkLog.LogCategory.LIFECYCLE, sdkName + " is now " + stateName);
        }

        @Override
        public void onExit(LifecycleStateMachine.State state) {
        }

        @Override
        public void onIgnored() {
        }

    }

    /**
     * Each callback logs the upload's key under the TRANSMISSION category.
     */
    private static class TransmissionListener extends UploadListenerAdapter {

        @Override
        public void onFailure(UploadResult result) {
            SdkLog.log(SdkLog.LogCategory.TRANSMISSION, "Message transmission to: " + result.getKey() + " failed!");
        }

        @Override
        public void onResponse(UploadResult result) {
            SdkLog.log(SdkLog.LogCategory.TRANSMISSION, "Message transmission to: " + result.getKey() + "  successful!");
        }

        @Override
        public void onSuccess(UploadResult result) {
            SdkLog.log(SdkLog.LogCategory.TRANSMISSION, "Message transmission to: " + result.getKey() + " started!");
        }

    }

    /**
     * The permission check below runs even when logging is disabled, because only SdkLog.log
     * checks the enabled flag.
     */
    public static void logStartupInfo() {
        SdkLog.log(SdkLog.LogCategory.CONFIGURATION, " \n#############################################\n" + "## Initializing " + sdkName + " SDK " + "11.1.0.rc3" + " ##\n" + "#############################################\n" + "## configuration file:   " + (RoMonitor.getConfig().isProduction() ? "production" : "pre-production") + "\n" + "## anonymized opt-in:    " + IxneBexContext.companion.isEnabledByConfig() + "\n" + "## personalized opt-in:  " + IxneBexContext.companion.isPersonalized() + "\n" + "#############################################");

        SdkLog.log(SdkLog.LogCategory.PERMISSIONS, "Checking required permissions");
        RoMonitor.getLocationProvider().checkPermissions();

        List<String> notGrantedPermissions = RoMonitor.getLocationProvider().getNotGrantedPermissions();
        // When every permission is granted, the builder stays empty and an empty message is still
        // logged.
        StringBuilder permissionLogBuilder = notGrantedPermissions.isEmpty() ? new StringBuilder() : new StringBuilder("Permissions required but not granted: \n");

        for (String permission : notGrantedPermissions) {
            permissionLogBuilder.append("   -> ").append(permission).append(" \n");
        }
        SdkLog.log(SdkLog.LogCategory.PERMISSIONS, permissionLogBuilder.toString());

        SdkLog.log(SdkLog.LogCategory.PERMISSIONS, "Checking \"usage access\" permission");

        switch (IxneBexContext.Permissions.getPermissionState()) {
            case GRANTED:
                SdkLog.log(SdkLog.LogCategory.PERMISSIONS, "\"Usage access\" is granted.");
                break;
            case MISSING_MANIFEST_DECLARATION:
                SdkLog.log(SdkLog.LogCategory.PERMISSIONS, "\"Usage access\" not granted due to missing manifest declaration.");
                break;
            case PERMISSION_NOT_GRANTED:
                SdkLog.log(SdkLog.LogCategory.PERMISSIONS, "\"Usage access\" not granted by the user.");
                break;

            // Any other permission state logs an empty message.
            default:
                SdkLog.log(SdkLog.LogCategory.PERMISSIONS, "");
                break;
        }
    }

    /**
     * Enables debug logging when it is requested and the app is debuggable, and then attaches the lifecycle and transmission
     * listeners if monitoring has started.
     *
     * @param context the context used for the debuggable check
     * @param isDebuggable whether debug logging is requested
     */
    public static void init(final Context context, boolean isDebuggable) {
        // Requires both the caller's request and the app's own debuggable state; either one being
        // false disables logging.
        enabled = isDebuggable && StorageInfo.isDebuggable(context);

        if (enabled) {
            // Listeners are attached only if monitoring has already started, and nothing attaches
            // them later. Each enabled call registers new listener instances.
            if (RoMonitor.isStarted()) {
                RoMonitor.getStateMachine().addListener(new LifecycleListener());
                ServerHelper.addListener(new TransmissionListener());
            }
        }
    }

    /**
     * The convenience class provided for logging messages.
     */
    public abstract static class SdkLog {

        /**
         * Categories used to distinguish various types of log messages.
         */
        public static enum LogCategory {
            LIFECYCLE, PERMISSIONS, CONFIGURATION, TRANSMISSION, SPEEDTEST, ERROR
        }

        /**
         * Produces a log message of the given {@link LogCategory} type and message, if logging is enabled.
         *
         * @param logCategory the given {@link LogCategory}
         * @param message the given log message
         */
        public static void log(LogCategory logCategory, String message) {
            if (enabled) {
                // The tag is the SDK name, a dot, then the category name, so each category can be
                // filtered separately.
                Log.d(sdkName + "." + logCategory.name(), message);
            }
        }

    }
}
