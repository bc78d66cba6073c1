package app.res2;

import com.appseleration.speedtest.R;

/**
 * Styleable of the questionnaire text views: the name of a font asset under fonts/.
 */
public final class StyleableIds {

    private StyleableIds() {
    }

    public static final int[] idSet130 = R.styleable.CustomFontTextView;
    public static final int defaultZero = R.styleable.CustomFontTextView_customFont;
}
