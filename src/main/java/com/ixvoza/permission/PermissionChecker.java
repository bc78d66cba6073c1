/*
 * Decides which runtime permissions the app still needs. The list starts from the configured
 * permissions reported as not granted, plus the call-log permission when the config enables it on
 * SDK 28 and up. Before the first permission request background location counts as required;
 * afterwards it is dropped from the check.
 */
package com.ixvoza.permission;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.support.AndroidVersion;

import com.ixvoza.app.BaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import preferences.AppPreferences;

import ixnebex.IxneBexContext;

class PermissionChecker {
    // Permissions needed on top of the configured ones
    private List<String> permissions = new ArrayList<>();

    PermissionChecker() {
        if (isCallLogSupported()) {
            this.permissions.add("android.permission.READ_CALL_LOG");
        }
    }

    private List<String> getForegroundPermissions() {
        List<String> configuredPermissions = getConfiguredPermissions();
        // Only the first occurrence is removed; the list is a fresh copy from
        // getConfiguredPermissions.
        configuredPermissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
        return configuredPermissions;
    }

    static boolean isCallLogSupported() {
        return BaseApp.getAppConfig().isCallLogEnabled() && AndroidVersion.getSdkVersion() >= 28;
    }

    public boolean hasAllPermissions(Context context) {
        // Before SDK 23 permissions are granted at install, so there is nothing to check.
        if (AndroidVersion.getSdkVersion() < 23) {
            return true;
        }
        List<String> foregroundPermissions = AppPreferences.isFirstPermissionRequest() ? getConfiguredPermissions() : getForegroundPermissions();
        foregroundPermissions.addAll(this.permissions);
        boolean z = true;
        for (String str : foregroundPermissions) {
            // 0 is PERMISSION_GRANTED; the loop keeps going after a miss, and an empty list yields
            // true.
            z &= ContextCompat.checkSelfPermission(context, str) == 0;
        }
        return z;
    }

    public List<String> getMissingRequiredPermissions(Context context) {
        if (AndroidVersion.getSdkVersion() < 23) {
            return Collections.emptyList();
        }
        List<String> foregroundPermissions = getForegroundPermissions();
        // Configured entries are returned without a grant check, while the extra ones are added
        // only when not granted.
        for (String str : this.permissions) {
            if (ContextCompat.checkSelfPermission(context, str) != 0) {
                foregroundPermissions.add(str);
            }
        }
        return foregroundPermissions;
    }

    List<String> getConfiguredPermissions() {
        ArrayList<String> arrayList = new ArrayList<>();
        String[] requiredPermissions = IxneBexContext.Permissions.getRequiredPermissionsNotGranted();
        if (requiredPermissions != null) {
            Collections.addAll(arrayList, requiredPermissions);
        }
        return arrayList;
    }
}
