package resources;

import com.appseleration.speedtest.R;

/**
 * Animations of the speed-test screen.
 */
public final class AnimationResources {

    private AnimationResources() {
    }

    public static final int fadeIn = R.anim.fade_in;
    public static final int fadeOut = R.anim.fade_out;
    public static final int slideIn = R.anim.slide_in;
}
