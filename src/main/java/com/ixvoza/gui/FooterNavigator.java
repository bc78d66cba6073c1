/*
 * Drives a footer bar of three items (speed test, usage, info), each tied to a view in the host
 * activity's layout. attach binds the host, registers this object as click listener on every item
 * view with its Screen stored as the view tag, and highlights the host's own screen. A click reads
 * that tag back and may show a terms dialog or a permissions screen; otherwise it starts the
 * target activity and finishes the host. The selected field tracks the highlighted screen, so
 * clicks on it do nothing.
 */
package com.ixvoza.gui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvoza.info.InfoDialogFragment2;
import com.ixvoza.permission.DataUsagePermissionsActivity;
import app.res.ViewIds;
import util.AppFlags;
import app.core.Screen;
import preferences.AppPreferences;
import settings.NetworkStateObservable;
import ixnebex.IxneBexContext;
import app.support.DialogHelper;

import java.util.HashMap;
import java.util.Map;

public class FooterNavigator implements View.OnClickListener {

    /**
     * Shared by every instance and filled once; the host layout must contain all three view ids,
     * since lookups cast and use the result without null checks.
     */
    private static Map<Screen, NavItem> items = new HashMap<>(3);

    static {
        items.put(Screen.SPEEDTEST, new NavItem(Screen.SPEEDTEST, ViewIds.footerSpeedTest));
        items.put(Screen.USAGE, new NavItem(Screen.USAGE, ViewIds.footerUsage));
        items.put(Screen.INFO, new NavItem(Screen.INFO, ViewIds.footerInfo));
    }

    private Screen selected;
    private AppCompatActivity host;

    /**
     * Valid only after attach has checked that the host implements FooterbarItem.
     */
    private static FooterbarItem asFooterbarItem(Activity activity) {
        return (FooterbarItem) activity;
    }

    private TextView findItemView(NavItem item) {
        return (TextView) host.findViewById(item.viewId);
    }

    private void deselectAll() {
        for (NavItem item : items.values()) {
            findItemView(item).setSelected(false);
        }
    }

    private void bindClickListeners() {
        for (NavItem item : items.values()) {
            View view = findItemView(item);
            view.setOnClickListener(this);
            // onClick casts this tag back to Screen to learn which item was pressed.
            view.setTag(item.type);
        }
    }

    /**
     * Deselecting every item first leaves exactly one footer item highlighted.
     */
    public void select(Screen screen) {
        deselectAll();
        selected = screen;
        findItemView(items.get(screen)).setSelected(true);
    }

    private boolean shouldShowPermissions() {
        if (AppFlags.isDisabled()) {
            return false;
        }
        AppPreferences.load();
        // Shows the permissions screen on every tenth launch: a count of 20 gives 20 % 10 == 0 and
        // true, while 21 gives false.
        return AppPreferences.getLaunchCount() % 10 == 0;
    }

    private void navigateTo(Screen screen) {
        launchAndFinish(screen.activityClass);
        selected = screen;
    }

    private void launchAndFinish(Class activityClass) {
        Intent intent = new Intent(host, activityClass);
        // The flag and the zero transition together make the screen swap without animation;
        // finishing the host keeps footer screens from piling up on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        host.startActivity(intent);
        host.overridePendingTransition(0, 0);
        host.finish();
    }

    /**
     * Must run before any other call, because every view lookup goes through host.
     */
    public void attach(AppCompatActivity activity) {
        if (!(activity instanceof FooterbarItem)) {
            throw new ClassCastException("Activity must implement FooterbarItem");
        }
        host = activity;
        bindClickListeners();
        select(asFooterbarItem(host).getSelectedItem());
    }

    public void switchTo(Screen screen) {
        if (screen != selected) {
            navigateTo(screen);
        }
    }

    @Override
    public void onClick(View v) {
        Screen type = (Screen) v.getTag();
        if (type == selected) {
            return;
        }
        // Until the configuration enables it, a click only offers the terms dialog; confirming
        // starts monitoring but does not navigate, so the user must click again.
        if (!IxneBexContext.isEnabledByConfig()) {
            DialogHelper.showTermsDialog(host, new InfoDialogFragment2.Listener() {
                @Override
                public void onConfirmed() {
                    IxneBexContext.startMonitoring(NetworkStateObservable.getInstance());
                }

                @Override
                public void onCancelled() {
                }
            });
            return;
        }
        FooterbarItem fbItem = asFooterbarItem(host);
        if (!fbItem.canSelect(type)) {
            return;
        }
        if (shouldShowPermissions()) {
            launchAndFinish(DataUsagePermissionsActivity.class);
        } else {
            switchTo(type);
        }
        // The clicked item is highlighted even though the host is finishing.
        select(type);
    }

    private static class NavItem {
        Screen type;
        int viewId;

        NavItem(Screen screen, int id) {
            type = screen;
            viewId = id;
        }
    }
}
