/*
 * Shows data and Wi-Fi usage in a two-tab pager, with a bottom sheet that leads to the
 * usage-access settings. On start it either runs the location permission flow, showing its results
 * in an alert view, or checks for vendor power-management warnings. It then expands or collapses
 * the sheet depending on whether usage access is granted. The toolbar menu clears the usage
 * counters after a confirmation, shows a snackbar and rebuilds the pager. onResume selects the
 * Wi-Fi tab when the launching intent asks for it, and collapses the sheet once access is granted.
 */
package com.ixvoza.usage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.ixvoza.gui.ToolbarActivity;

import app.core.Screen;
import app.gatekeeper.PermissionGatekeeper;
import preferences.AppPreferences;
import app.res.MenuRes;
import app.res.StringResources;
import app.res.ViewIds;
import app.support.AndroidVersion;
import app.support.DialogHelper;
import app.support.VendorIntents;
import app.ui.binding.ButtonPairBinding;
import app.ui.binding.MainPagerBinding;
import usageaccess.UsagePermissionHelper;
import app.usage2.IxneBexRequests;

public class UsageActivity extends ToolbarActivity
{
    private MainPagerBinding binding;
    private ButtonPairBinding bottomSheetBinding;
    private BottomSheetBehavior bottomSheet;
    private LocationPermissionHelper permissionHelper;

    private void collapseBottomSheet()
    {
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Click handler for the sheet's second button; it opens the system usage-access settings.
     */
    private void openSettings(View v)
    {
        UsagePermissionHelper.openUsageSettings(this);
    }

    private void onCollapseClick(View v)
    {
        collapseBottomSheet();
    }

    private void onClearUsageConfirmed(DialogInterface dialog, int which)
    {
        // Resets the counters first, then shows the snackbar, then installs a fresh adapter on the
        // pager.
        IxneBexRequests.companion.getInstance().resetNetworkCounters();
        showSnackbar(getString(StringResources.usageReset));
        setupViewPager();
    }

    private void setupViewPager()
    {
        // The title order has to match UsagePagerAdapter.getItem, where position 0 is data usage
        // and any other position is Wi-Fi.
        CharSequence[] pageTitles = {getString(StringResources.dataTab), getString(StringResources.wifiTab)};
        binding.pager.setAdapter(new UsagePagerAdapter(getSupportFragmentManager(), pageTitles));
        // The tabs take their labels from the adapter's getPageTitle.
        binding.tabs.setupWithViewPager(binding.pager);
    }

    private void expandBottomSheet()
    {
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void showClearDialog()
    {
        DialogInterface.OnClickListener clearListener = (dialog, which) ->
        {
            onClearUsageConfirmed(dialog, which);
        };
        AlertDialog.Builder builder = DialogHelper.newDialogBuilder(this);
        builder.setTitle(StringResources.resetTitle)
                .setMessage(StringResources.resetMessage)
                .setPositiveButton(StringResources.resetConfirm, clearListener)
                .setNegativeButton(StringResources.cancel, null);
        builder.show();
    }

    private void showSnackbar(String text)
    {
        Snackbar.make(findViewById(ViewIds.snackbarAnchor), text, Snackbar.LENGTH_LONG)
                .show();
    }

    protected void checkPermissionsAndStart()
    {
        // The startup intent is tried first, then the protect intent. Both return early and skip
        // the sheet handling below, while the plain alert falls through to it.
        if (AppPreferences.shouldShowVendorWarning() && VendorIntents.isHuaweiSystemManagerActive()) {
            Intent startupIntent = VendorIntents.getStartupIntent(this);
            if (startupIntent != null) {
                DialogHelper.showSettingsDialog(this, StringResources.startupSettingsMessage, startupIntent);
                return;
            }
            Intent protectIntent = VendorIntents.getProtectIntent(this);
            if (protectIntent != null) {
                // on API 24 and 25 the prompt is skipped and the vendor warning switched off
                if (AndroidVersion.getSdkVersion() == Build.VERSION_CODES.N || AndroidVersion.getSdkVersion() == Build.VERSION_CODES.N_MR1) {
                    AppPreferences.setVendorWarningShown(false);
                } else
                    DialogHelper.showSettingsDialog(this, StringResources.protectedAppsMessage, protectIntent);
                return;
            }
            DialogHelper.showAlert(this, StringResources.protectedAppsMessage);
        }
        // The expand is posted with a 400 ms delay on the container. With usage access the
        // sheet is collapsed instead.
        if (!UsagePermissionHelper.isUsagePermitted(this))
            bottomSheetBinding.container.postDelayed(this::expandBottomSheet, 400);
        else {
            collapseBottomSheet();
        }
    }

    @Override
    public Screen getSelectedItem()
    {
        return Screen.USAGE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the superclass only.
        if (requestCode == 12894) {
            UsagePermissionHelper.handleResult(resultCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        binding = MainPagerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        bottomSheetBinding = binding.contentBinding;
        bottomSheetBinding.secondButton.setOnClickListener(this::openSettings);
        bottomSheetBinding.firstButton.setOnClickListener(this::onCollapseClick);
        // The behavior is read from the sheet's root view, so that view must carry a
        // BottomSheetBehavior inside a CoordinatorLayout, or from() throws.
        bottomSheet = BottomSheetBehavior.from(bottomSheetBinding.getRoot());
        // Created here so that onStart can query it, and so that onRequestPermissionsResult can
        // forward grant results to it.
        permissionHelper = new LocationPermissionHelper(this);
        initToolbar();
        setupViewPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(MenuRes.usageMenu, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cleared after super.onDestroy so that the views are not held beyond the activity.
        binding = null;
        bottomSheetBinding = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == ViewIds.clearAction) {
            showClearDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(grantResults, requestCode);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume. Index 1 is the Wi-Fi page because of the title and getItem order.
        if (getIntent().getBooleanExtra("usg.wifi", false)) {
            binding.pager.setCurrentItem(1);
        }
        // The sheet is only collapsed here; it is expanded only by checkPermissionsAndStart.
        boolean granted = UsagePermissionHelper.checkUsageAccess(this);
        if (granted) {
            collapseBottomSheet();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Calling shouldPrompt can advance the persisted prompt counter, so each start counts
        // toward the every-third-check rule.
        if (permissionHelper.shouldPrompt()) {
            permissionHelper.requestPermissions(new LocationPermissionHelper.PermissionCallback()
            {
                @Override
                public void onShowRationale(PermissionGatekeeper.PromptCallback prompt)
                {
                    // Dismissing the alert calls the gatekeeper's prompt, which triggers the
                    // system permission request.
                    binding.alertView.showWithDismissCallback(prompt::prompt);
                }

                @Override
                public void onAlreadyPrompted()
                {
                    binding.alertView.hide();
                }

                @Override
                public void onDenied(PermissionGatekeeper.SettingsCallback settings)
                {
                    // Dismissing the alert opens the app's settings, because the permission can no
                    // longer be requested in-app.
                    binding.alertView.showWithDismissCallback(settings::openSettings);
                }
            });
        } else
            checkPermissionsAndStart();
    }
}
