package resources;

import com.appseleration.speedtest.R;

/**
 * Backgrounds of the questionnaire rating buttons.
 */
public final class DrawableResources {

    private DrawableResources() {
    }

    public static final int ratingButtonDefault = R.drawable.qnn_rating_button_default;
    public static final int ratingButtonSelected = R.drawable.qnn_rating_button_selected;
}
