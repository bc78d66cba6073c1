package app.resources;

import com.appseleration.speedtest.R;

/**
 * Theme attributes read by the Material-style widgets and dialogs.
 */
public final class AttrRes {

    private AttrRes() {
    }

    public static final int FEATURE_FLAG = R.attr.textAppearanceLineHeightEnabled;
    public static final int backgroundColor = R.attr.colorSurface;
    public static final int blendBaseColor = R.attr.colorSurface;
    public static final int blendEnabled = R.attr.elevationOverlayEnabled;
    public static final int blendOverlayColor = R.attr.elevationOverlayAccentColor;
    public static final int blendTargetColor = R.attr.elevationOverlayColor;
    public static final int checkBoxStyle = R.attr.checkboxStyle;
    public static final int checkedColor = R.attr.colorControlActivated;
    public static final int defaultColor = R.attr.colorOnSurface;
    public static final int dialogBackgroundColor = R.attr.colorSurface;
    public static final int dialogStyle = R.attr.alertDialogStyle;
    public static final int dialogThemeOverlay = R.attr.materialAlertDialogTheme;
    public static final int theme = R.attr.theme;
    public static final int themeOverlay = R.attr.materialThemeOverlay;
}
