/*
 * Shows a list of library licenses and, once one is picked, that license's text in the same
 * container. Selecting an entry replaces the list with a detail fragment added to the back stack
 * and sets showingDetail. Back and the toolbar home button both pop the detail and clear the flag,
 * so the flag tracks whether the detail is on screen.
 */
package com.ixvoza.info;

import android.os.Bundle;
import android.view.MenuItem;

import app.content.LicenseSelectionListener;
import app.content.OpenSourceLicensesFragment;
import app.core.Screen;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.stats.LibraryLicense;

import com.ixvoza.gui.ToolbarActivity;

import kotlin.jvm.internal.Intrinsics;

public final class OpenSourceLicensesActivity extends ToolbarActivity implements LicenseSelectionListener {
    private boolean showingDetail;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.activityOpenSourceLicenses);
        initToolbar();
        enableHomeAsUp();
        clearLogo();
        this.showLicenseList();
    }

    /**
     * The list is added without a back stack entry, so it is the base state; pressing back from it
     * leaves the screen.
     */
    private void showLicenseList() {
        OpenSourceLicensesFragment listcontent = new OpenSourceLicensesFragment();
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, listcontent, "list")
                .commit();
    }

    @Override
    public void onLicenseSelected(LibraryLicense entry) {
        Intrinsics.checkNotNullParameter(entry, "entry");
        LicensesFragment content = LicensesFragment.Companion.newInstance(entry.getLibraryName(), entry.getLicenseText());
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, content, "content")
                .addToBackStack(null)
                .commit();
        // Set once the replace is committed; popDetail clears it again.
        showingDetail = true;
    }

    @Override
    public Screen getSelectedItem() {
        return Screen.INFO;
    }

    @Override
    public void onBackPressed() {
        if (showingDetail) {
            popDetail();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Home pops only the detail view. On the list, it falls through to the default handling.
        if (item.getItemId() == android.R.id.home && showingDetail) {
            popDetail();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void popDetail() {
        getSupportFragmentManager().popBackStack();
        showingDetail = false;
    }
}
