package app.res;

import com.appseleration.speedtest.R;

/**
 * Attributes of the app (custom drawable states of FeedbackDayView).
 */
public final class AttrIds {

    private AttrIds() {
    }

    public static final int stateFeedbackBad = R.attr.stateFeedbackBad;
    public static final int stateFeedbackBest = R.attr.stateFeedbackBest;
    public static final int stateFeedbackComparable = R.attr.stateFeedbackComparable;
}
