package com.ixvoza.gui;

import android.widget.CompoundButton;

/**
 * Forwards checked changes of the third switch to the view's onNetworkGroupChecked.
 */
public final class MapSettingsThirdSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SpeedTestMapSettingsView view;

    public MapSettingsThirdSwitchListener(SpeedTestMapSettingsView view) {
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.view.onNetworkGroupChecked(button, isChecked);
    }
}
