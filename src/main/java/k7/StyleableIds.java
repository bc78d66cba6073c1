package k7;

import com.appseleration.speedtest.R;

/**
 * Styleable of the bottom alert view.
 */
public final class StyleableIds {

    private StyleableIds() {
    }

    public static final int[] AcmBottomAlertView = R.styleable.AcmBottomAlertView;
    public static final int AcmBottomAlertView_actionLeft = R.styleable.AcmBottomAlertView_actionLeft;
    public static final int AcmBottomAlertView_actionRight = R.styleable.AcmBottomAlertView_actionRight;
    public static final int AcmBottomAlertView_background = R.styleable.AcmBottomAlertView_background;
    public static final int AcmBottomAlertView_message = R.styleable.AcmBottomAlertView_message;
    public static final int AcmBottomAlertView_textColor = R.styleable.AcmBottomAlertView_textColor;
    public static final int AcmBottomAlertView_title = R.styleable.AcmBottomAlertView_title;
}
