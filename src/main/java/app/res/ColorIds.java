package app.res;

import com.appseleration.speedtest.R;

/**
 * Colour resources of the app.
 */
public final class ColorIds {

    private ColorIds() {
    }

    public static final int accent = R.color.accent;
    public static final int alertBackground = R.color.alert_background;
    public static final int alertText = R.color.alert_text;
    public static final int barColor = R.color.bar_color;
    public static final int courseGood = R.color.course_good;
    public static final int coursePoor = R.color.course_poor;
    public static final int interferenceLine = R.color.interference_line;
    public static final int neutral = R.color.neutral;
    public static final int rat2g = R.color.rat2g;
    public static final int rat3g = R.color.rat3g;
    public static final int rat4g = R.color.rat4g;
    public static final int rat5g = R.color.rat5g;
    public static final int ratChartFifth = R.color.rat_chart_fifth;
    public static final int ratChartFirst = R.color.rat_chart_first;
    public static final int ratChartFourth = R.color.rat_chart_fourth;
    public static final int ratChartSecond = R.color.rat_chart_second;
    public static final int ratChartThird = R.color.rat_chart_third;
    public static final int ratNoData = R.color.rat_no_data;
    public static final int ratOther = R.color.rat_other;
    public static final int ratWifi = R.color.rat_wifi;
    public static final int serverLevelLine = R.color.server_level_line;
    public static final int speedRatingMarker = R.color.speed_rating_marker;
}
