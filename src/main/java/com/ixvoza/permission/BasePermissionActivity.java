/*
 * Acts as a gate for permission-dependent screens: right after creation it checks permissions and,
 * when any are missing, replaces itself with the tutorial or the no-permissions screen. Subclasses
 * inherit the check, and when everything is granted they stay open untouched. The routing runs
 * inside this onCreate, so a subclass's own onCreate code after its super call still runs before
 * finish takes effect.
 */
package com.ixvoza.permission;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.app.ActivityCompat;

import com.ixvoza.gui.BaseAppCompatDialog;

import app.compat.ServiceRegistry;
import app.core.Screen;

import preferences.AppPreferences;

import java.util.Iterator;

public abstract class BasePermissionActivity extends BaseAppCompatDialog {
    /**
     * Built from the runtime class, so a subclass named Foo gets the tag VFST.Foo.
     */
    protected final String tag = buildTag();

    private void openNoPermissions() {
        startActivity(new Intent(this, Screen.NO_PERMISSIONS.activityClass));
    }

    private void openTutorial() {
        startActivity(new Intent(this, Screen.TUTORIAL.activityClass));
    }

    // Leaves for the tutorial or the no-permissions screen when permissions are missing
    private void checkPermissionsAndRoute() {
        PermissionChecker permissionChecker = new PermissionChecker();
        if (permissionChecker.hasAllPermissions(this)) {
            return;
        }
        // With no rationale to show, the user goes straight to the no-permissions screen; finish
        // removes this screen in both branches so back does not return to it.
        if (!shouldShowPermissionRationale(permissionChecker)) {
            openNoPermissions();
            finish();
            return;
        }
        openTutorial();
        finish();
    }

    private String buildTag() {
        return "VFST." + getClass().getSimpleName();
    }

    private boolean shouldShowPermissionRationale(PermissionChecker permissionChecker) {
        if (AppPreferences.isFirstPermissionRequest()) {
            return true;
        }
        Iterator<String> it = permissionChecker.getMissingRequiredPermissions(this).iterator();
        while (it.hasNext()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, it.next())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        if (ServiceRegistry.isSdkAtLeast(35)) {
            EdgeToEdge.enable(this, SystemBarStyle.auto(0, 0), SystemBarStyle.auto(0, 0));
        }
        super.onCreate(bundle);
        checkPermissionsAndRoute();
    }
}
