/*
 * Base activity giving screens a toolbar and the shared footer bar. Subclasses call initToolbar
 * once their layout is set, because it looks up the toolbar view. Each onResume then builds a
 * fresh FooterNavigator and attaches it, which highlights the screen returned by the subclass's
 * getSelectedItem.
 */
package com.ixvoza.gui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ixvoza.permission.BasePermissionActivity;
import app.res.DrawableRes;
import app.res.ViewIds;
import app.core.Screen;
import logging.Logger;

/**
 * Base class for {@code Activity}s with a toolbar and footerbar.
 * The layout must provide the toolbar view and the footer item views.
 */
public abstract class ToolbarActivity extends BasePermissionActivity implements FooterbarItem {

    private Toolbar toolbar;
    private FooterNavigator footerbar;
    /**
     * Set by enableHomeAsUp; while true, setToolbarTitle does not indent the title.
     */
    private boolean customTitle = false;

    /**
     * Tag of this screen, e.g. for its wake lock.
     */
    protected final String logTag = getClass().getSimpleName();

    /**
     * customTitle is set even when there is no action bar, so indenting stops either way.
     */
    protected void enableHomeAsUp() {
        customTitle = true;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(DrawableRes.homeAsUp);
        }
    }

    /**
     * Null until the first onResume.
     */
    protected FooterNavigator getFooterbar() {
        return footerbar;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    protected void clearLogo() {
        if (toolbar != null) {
            toolbar.setLogo(null);
        }
    }

    protected void setToolbarTitle(String str) {
        if (toolbar != null) {
            // An empty argument reuses the toolbar's current title, which is how onResume
            // re-applies the indent.
            if (str.equals("")) {
                str = toolbar.getTitle().toString();
            }
            toolbar.setTitle(str);
            // Titles that already start with three whitespace characters are left alone, so
            // indents don't stack. For example, "Usage"
            // becomes "   Usage".
            if (!toolbar.getTitle().toString().matches("(?s)\\s{3}.*") && !customTitle) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("   ");
                stringBuilder.append(str);
                toolbar.setTitle((CharSequence) stringBuilder.toString());
            }
        }
    }

    protected void initToolbar() {

        toolbar = (Toolbar)this.findViewById(ViewIds.toolbar);
        if (toolbar == null) {
            // Only logged; the later toolbar methods check for null and then do nothing.
            Logger.e("Toolbar must be provided in the layout!");
        } else {
            this.setSupportActionBar(toolbar);
            toolbar.setLogo(DrawableRes.toolbarLogo);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home-as-up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setToolbarTitle("");
        // A new navigator per resume rebinds the click listeners and re-highlights this screen's
        // item; attach passes its FooterbarItem check because this class implements that
        // interface.
        footerbar = new FooterNavigator();
        footerbar.attach(this);
    }

    @Override
    public boolean canSelect(Screen screen) {
        // By default every footer click may switch screens; subclasses override this to block
        // switching.
        return true;
    }
}
