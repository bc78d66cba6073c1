package res;

import com.appseleration.speedtest.R;

/**
 * View ids of the chart layouts.
 */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int barChart = R.id.bar_chart;
    public static final int chartContainer = R.id.chart_container;
    public static final int labeledBarChart = R.id.labeled_bar_chart;
    public static final int leftAxisLabel = R.id.left_axis_label;
    public static final int lineChart = R.id.line_chart;
    public static final int maxLabel = R.id.max_label;
    public static final int maxValue = R.id.max_value;
    public static final int minLabel = R.id.min_label;
    public static final int rightAxisLabel = R.id.right_axis_label;
}
