package resources;

import com.appseleration.speedtest.R;

/**
 * Animations of the questionnaire rating view.
 */
public final class AnimResources {

    private AnimResources() {
    }

    public static final int qnn_slide_in_right = R.anim.qnn_slide_in_right;
    public static final int qnn_slide_out_left = R.anim.qnn_slide_out_left;
}
