package app.resources;

import com.appseleration.speedtest.R;

/**
 * Default dialog background insets (dimension resources).
 */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int insetBottom = R.dimen.mtrl_alert_dialog_background_inset_bottom;
    public static final int insetLeft = R.dimen.mtrl_alert_dialog_background_inset_start;
    public static final int insetRight = R.dimen.mtrl_alert_dialog_background_inset_end;
    public static final int insetTop = R.dimen.mtrl_alert_dialog_background_inset_top;
}
