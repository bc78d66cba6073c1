package app.res;

import com.appseleration.speedtest.R;

/**
 * Font resources of the app.
 */
public final class FontIds {

    private FontIds() {
    }

    public static final int defaultFont = R.font.default_font;
}
