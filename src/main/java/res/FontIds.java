package res;

import com.appseleration.speedtest.R;

/**
 * Fonts of the map info view.
 */
public final class FontIds {

    private FontIds() {
    }

    public static final int valueFont = R.font.value_font;
}
