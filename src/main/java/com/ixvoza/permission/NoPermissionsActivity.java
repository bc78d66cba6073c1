/*
 * Shown when required permissions are missing and no rationale should be shown; it offers the
 * app's system settings page or exiting the whole task. Each time the screen resumes, for example
 * after returning from settings, it rechecks permissions and, when all are granted, moves on to
 * the usage-access screen or the main screen and closes itself.
 */
package com.ixvoza.permission;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.app.ActivityCompat;

import com.ixvoza.gui.BaseAppCompatDialog;

import app.compat.ServiceRegistry;
import app.core.Screen;
import app.ui.binding.TwoButtonBinding;
import util.AppFlags;
import util.MainActivityClass;

public final class NoPermissionsActivity extends BaseAppCompatDialog {
    private TwoButtonBinding binding;

    private static final void onSettingsClicked(NoPermissionsActivity activity, View view) {
        activity.openAppSettings();
    }

    private static final void onExitClicked(NoPermissionsActivity activity, View view) {
        activity.exitApp();
    }

    private final void routeToNextScreen() {
        // Usage access is checked separately from runtime permissions, so it can still be the next
        // step after every runtime permission is granted.
        if (!AppFlags.hasUsageAccess()) {
            startActivity(new Intent(this, Screen.DATA_USAGE_PERMISSION.activityClass));
        } else {
            startActivity(new Intent(this, MainActivityClass.get()));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        if (ServiceRegistry.Companion.isSdkAtLeast(35)) {
            SystemBarStyle.Companion systemBarStyles = SystemBarStyle.Companion;
            EdgeToEdge.enable(this, systemBarStyles.auto(0, 0), systemBarStyles.auto(0, 0));
        }
        super.onCreate(bundle);
        this.binding = TwoButtonBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        this.binding.secondButton.setOnClickListener(view -> onSettingsClicked(this, view));
        this.binding.firstButton.setOnClickListener(view -> onExitClicked(this, view));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every onResume, so returning here with everything granted routes on.
        if (new PermissionChecker().hasAllPermissions(this)) {
            routeToNextScreen();
            finish();
        }
    }

    public final void exitApp() {
        ActivityCompat.finishAffinity(this);
    }

    public final void openAppSettings() {
        // Opens this app's details page in system settings, where permissions can be turned on by
        // hand; the package comes from the running context.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
