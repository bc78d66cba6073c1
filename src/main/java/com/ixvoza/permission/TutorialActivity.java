/*
 * Walks the user through the runtime permission requests. The continue button requests all missing
 * permissions under code 111; on SDK 30 and up, once coarse or fine location is granted, a bottom
 * alert offers a separate background-location request under code 112. Results decide between
 * moving on (usage-access screen or main screen, clearing the task), showing a rationale snackbar,
 * or handing off to the no-permissions screen. onStart skips the whole flow when everything is
 * already granted.
 */
package com.ixvoza.permission;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.ixvoza.app.common.view.BottomAlertView;
import com.ixvoza.gui.BaseAppCompatDialog;

import app.compat.ServiceRegistry;
import app.core.Screen;
import app.ui.binding.BottomAlertBinding;
import app.gatekeeper.PermissionRedirect;
import app.res.StringResources;
import app.res.ViewIds;
import app.support.AndroidVersion;
import util.AppFlags;
import util.MainActivityClass;

import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import preferences.AppPreferences;

public final class TutorialActivity extends BaseAppCompatDialog implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final Companion Companion = new Companion();

    private BottomAlertBinding viewBinding;
    /**
     * One checker is reused; its extra list is fixed at construction, so a change to the call-log
     * config is not seen until the activity is recreated.
     */
    private PermissionChecker permissionChecker = new PermissionChecker();

    public static final class Companion {
        private Companion() {
        }

        private final boolean sdkAtLeast(int version) {
            return AndroidVersion.getSdkVersion() >= version;
        }
    }

    // True when coarse or fine location was granted
    private final boolean allLocationGranted(String[] permissions, int[] grantResults) {
        // Pairs names with results by position; for [COARSE, FINE] with [-1, 0] coarse fails but
        // fine is 0 (granted), so the result is true. A permission absent from the request counts
        // as not granted.
        Map results = MapsKt.toMap((Iterable) ArraysKt.zip(permissions, ArraysKt.asList(grantResults)));
        Integer coarseResult = (Integer) results.get("android.permission.ACCESS_COARSE_LOCATION");
        if (coarseResult == null || coarseResult.intValue() != 0) {
            Integer fineResult = (Integer) results.get("android.permission.ACCESS_FINE_LOCATION");
            if (fineResult == null || fineResult.intValue() != 0) {
                return false;
            }
        }
        return true;
    }

    private static final void onContinueClicked(TutorialActivity activity, View view) {
        activity.requestMissingPermissions();
    }

    public final void requestBackgroundLocation() {
        new PermissionRedirect(this, TutorialActivity.class, CollectionsKt.listOf("android.permission.ACCESS_BACKGROUND_LOCATION")).requestPermissions(112);
    }

    private final void updateVisibility() {
        boolean isCallLogSupported = PermissionChecker.isCallLogSupported();
        View headerCallLog = this.viewBinding.headerCallLog;
        headerCallLog.setVisibility(isCallLogSupported ? View.VISIBLE : View.GONE);
        View textCallLog = this.viewBinding.textCallLog;
        textCallLog.setVisibility(isCallLogSupported ? View.VISIBLE : View.GONE);
        if (Companion.sdkAtLeast(30)) {
            CharSequence backgroundPermissionOptionLabel = getPackageManager().getBackgroundPermissionOptionLabel();
            // The label is the system's wording for the always-allow option; when it is empty the
            // generic hint without a label is used.
            this.viewBinding.bavBgRequestHint.setMessage(backgroundPermissionOptionLabel.length() > 0 ? getString(StringResources.bg_location_hint_with_label, backgroundPermissionOptionLabel) : getString(StringResources.bg_location_hint));
        }
    }

    private final void openNoPermissions() {
        startActivity(new Intent(this, Screen.NO_PERMISSIONS.activityClass));
        finish();
    }

    private final void showSnackbar(String message) {
        // Duration 0 is Snackbar.LENGTH_LONG; the snackbar attaches to the dedicated anchor view.
        Snackbar.make(findViewById(ViewIds.snackbar_anchor), message, 0).show();
    }

    private final void openNextScreen() {
        if (!AppFlags.hasUsageAccess()) {
            startActivity(new Intent(this, Screen.DATA_USAGE_PERMISSION.activityClass));
        } else {
            startActivity(new Intent(this, MainActivityClass.get()));
        }
        // Clears the task so the permission screens are not left on the back stack.
        ActivityCompat.finishAffinity(this);
    }

    private final void requestMissingPermissions() {
        List<String> configuredPermissions = new ArrayList<>(this.permissionChecker.getMissingRequiredPermissions(this));
        // Below SDK 30 background location is asked for with the others; from SDK 30 on, separately.
        if (!Companion.sdkAtLeast(30)
                && this.permissionChecker.getConfiguredPermissions().contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
            // getMissingRequiredPermissions drops background location, so it is added back here
            // when configured.
            configuredPermissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
        if (configuredPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this, configuredPermissions.toArray(new String[0]), 111);
        } else {
            // With nothing to request the flow ends here without any dialog.
            openNextScreen();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        if (ServiceRegistry.Companion.isSdkAtLeast(35)) {
            SystemBarStyle.Companion systemBarStyles = SystemBarStyle.Companion;
            EdgeToEdge.enable(this, systemBarStyles.auto(0, 0), systemBarStyles.auto(0, 0));
        }
        super.onCreate(bundle);
        this.viewBinding = BottomAlertBinding.inflate(getLayoutInflater());
        setContentView(this.viewBinding.getRoot());
        updateVisibility();
        this.viewBinding.actionButton.setOnClickListener(view -> onContinueClicked(this, view));
    }

    // 111: foreground permissions from the tutorial, 112: background location
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 111) {
            if (requestCode == 112) {
                // Background location leads on whether it was granted or not.
                openNextScreen();
            }
        } else {
            // Clearing the flag before the checks below makes hasAllPermissions stop counting
            // background location.
            AppPreferences.setFirstPermissionRequest(false);
            if (Companion.sdkAtLeast(30) && allLocationGranted(permissions, grantResults)) {
                BottomAlertView bottomAlertView = this.viewBinding.bavBgRequestHint;
                // Only the alert is shown here; the background request and then openNextScreen
                // follow from its action and the 112 result.
                BottomAlertView.showWithActionsDefault(bottomAlertView, new RequestBackgroundLocationFunction(this), null, 2, null);
            } else if (this.permissionChecker.hasAllPermissions(this)) {
                openNextScreen();
            } else {
                List<String> missingPermissions = this.permissionChecker.getMissingRequiredPermissions(this);
                // Only the first missing permission decides: when the system would not show a
                // rationale for it, the user is sent to the no-permissions screen; with an empty
                // list or a showable rationale, the snackbar is shown and the user can press
                // continue again.
                if (missingPermissions.size() > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, missingPermissions.get(0))) {
                    openNoPermissions();
                } else {
                    String string = getString(StringResources.permission_rationale);
                    showSnackbar(string);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also covers coming back from settings after granting by hand.
        if (this.permissionChecker.hasAllPermissions(this)) {
            openNextScreen();
        }
    }
}
