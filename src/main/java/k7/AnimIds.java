package k7;

import com.appseleration.speedtest.R;

/**
 * Animations of the bottom alert view.
 */
public final class AnimIds {

    private AnimIds() {
    }

    public static final int alertShow = R.anim.alert_show;
}
