package app.res;

import com.appseleration.speedtest.R;

/**
 * Dimension resources of the app.
 */
public final class DimenIds {

    private DimenIds() {
    }

    public static final int markdown_margin = R.dimen.markdown_margin;
}
