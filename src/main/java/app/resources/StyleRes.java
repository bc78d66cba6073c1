package app.resources;

import com.appseleration.speedtest.R;

/**
 * Default styles of the Material-style widgets and dialogs.
 */
public final class StyleRes {

    private StyleRes() {
    }

    public static final int defaultCheckBoxStyle = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
    public static final int dialogDefault = R.style.MaterialAlertDialog_MaterialComponents;
}
