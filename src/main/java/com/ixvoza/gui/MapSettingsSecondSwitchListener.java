package com.ixvoza.gui;

import android.widget.CompoundButton;

/**
 * Forwards checked changes of the second switch to the view's onTestChildChecked.
 */
public final class MapSettingsSecondSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SpeedTestMapSettingsView view;

    public MapSettingsSecondSwitchListener(SpeedTestMapSettingsView view) {
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.view.onTestChildChecked(button, isChecked);
    }
}
