package res;

import com.appseleration.speedtest.R;

/**
 * Icons that rate a speed-test result against others.
 */
public final class FeedbackResources {

    private FeedbackResources() {
    }

    public static final int feedbackBad = R.drawable.feedback_icon_bad;
    public static final int feedbackBest = R.drawable.feedback_icon_best;
    public static final int feedbackComparable = R.drawable.feedback_icon_comparable;
}
