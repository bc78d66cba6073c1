package res;

import com.appseleration.speedtest.R;

/**
 * Layouts of the chart views.
 */
public final class Layouts {

    private Layouts() {
    }

    public static final int barChartLabel = R.layout.bar_chart_label;
    public static final int chartLabel = R.layout.chart_label;
    public static final int dateLabelBarChart = R.layout.date_label_bar_chart;
    public static final int xLabelLineChart = R.layout.x_label_line_chart;
}
