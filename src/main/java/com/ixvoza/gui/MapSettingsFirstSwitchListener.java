package com.ixvoza.gui;

import android.widget.CompoundButton;

/**
 * Forwards checked changes of the first switch to the view's onTestGroupChecked.
 */
public final class MapSettingsFirstSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SpeedTestMapSettingsView view;

    public MapSettingsFirstSwitchListener(SpeedTestMapSettingsView view) {
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.view.onTestGroupChecked(button, isChecked);
    }
}
