package com.ixvoza.gui;

import android.widget.CompoundButton;

/**
 * Forwards checked changes of the fourth switch to the view's onNetworkChildChecked.
 */
public final class MapSettingsFourthSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SpeedTestMapSettingsView view;

    public MapSettingsFourthSwitchListener(SpeedTestMapSettingsView view) {
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.view.onNetworkChildChecked(button, isChecked);
    }
}
