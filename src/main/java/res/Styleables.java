package res;

import com.appseleration.speedtest.R;

/**
 * Styleable of the date-labelled bar chart.
 */
public final class Styleables {

    private Styleables() {
    }

    public static final int[] DateLabelBarChartView = R.styleable.DateLabelBarChartView;
    public static final int DateLabelBarChartView_barColor = R.styleable.DateLabelBarChartView_barColor;
    public static final int DateLabelBarChartView_textColor = R.styleable.DateLabelBarChartView_textColor;
    public static final int DateLabelBarChartView_textSize = R.styleable.DateLabelBarChartView_textSize;
}
