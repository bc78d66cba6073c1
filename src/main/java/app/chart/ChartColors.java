package app.chart;

import com.appseleration.speedtest.R;

/**
 * Colour resources of the charts.
 */
public final class ChartColors {

    private ChartColors() {
    }

    public static final int chartText = R.color.chart_text;
}
