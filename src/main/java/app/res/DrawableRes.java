package app.res;

import com.appseleration.speedtest.R;

/**
 * Drawable resources of the app.
 */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int collapseIcon = R.drawable.collapse_icon;
    public static final int data_usage_animation = R.drawable.data_usage_animation;
    public static final int expandIcon = R.drawable.expand_icon;
    public static final int feedbackBad = R.drawable.feedback_bad;
    public static final int feedbackBest = R.drawable.feedback_best;
    public static final int feedbackNeutral = R.drawable.feedback_neutral;
    public static final int gaugeDefault = R.drawable.gauge_default;
    public static final int gaugeHigh = R.drawable.gauge_high;
    public static final int gaugeLow = R.drawable.gauge_low;
    public static final int homeAsUp = R.drawable.home_as_up;
    public static final int ic_close = R.drawable.ic_close;
    public static final int icon = R.drawable.icon;
    public static final int icon2g = R.drawable.icon2g;
    public static final int icon3g = R.drawable.icon3g;
    public static final int icon4g = R.drawable.icon4g;
    public static final int icon5g = R.drawable.icon5g;
    public static final int iconCoverage = R.drawable.icon_coverage;
    public static final int iconDefault = R.drawable.icon_default;
    public static final int iconNetwork2g = R.drawable.icon_network2g;
    public static final int iconNetwork3g = R.drawable.icon_network3g;
    public static final int iconNetwork4g = R.drawable.icon_network4g;
    public static final int iconNetwork5g = R.drawable.icon_network5g;
    public static final int iconNetworkUnknown = R.drawable.icon_network_unknown;
    public static final int iconOtherType = R.drawable.icon_other_type;
    public static final int indicatorHigh = R.drawable.indicator_high;
    public static final int indicatorLow = R.drawable.indicator_low;
    public static final int mapIcon2g = R.drawable.map_icon2g;
    public static final int mapIcon3g = R.drawable.map_icon3g;
    public static final int mapIcon4g = R.drawable.map_icon4g;
    public static final int mapIcon5g = R.drawable.map_icon5g;
    public static final int mapIconDefault = R.drawable.map_icon_default;
    public static final int mapIconOtherType = R.drawable.map_icon_other_type;
    public static final int markerFeedback2g = R.drawable.marker_feedback2g;
    public static final int markerFeedback3g = R.drawable.marker_feedback3g;
    public static final int markerFeedback4g = R.drawable.marker_feedback4g;
    public static final int markerFeedback5g = R.drawable.marker_feedback5g;
    public static final int markerFeedbackCoverage = R.drawable.marker_feedback_coverage;
    public static final int markerFeedbackUnknown = R.drawable.marker_feedback_unknown;
    public static final int markerResult2g = R.drawable.marker_result2g;
    public static final int markerResult3g = R.drawable.marker_result3g;
    public static final int markerResult4g = R.drawable.marker_result4g;
    public static final int markerResult5g = R.drawable.marker_result5g;
    public static final int markerResultCoverage = R.drawable.marker_result_coverage;
    public static final int markerResultUnknown = R.drawable.marker_result_unknown;
    public static final int navigationIcon = R.drawable.navigation_icon;
    public static final int toolbarLogo = R.drawable.toolbar_logo;
    public static final int toolbar_logo = R.drawable.toolbar_logo;
}
