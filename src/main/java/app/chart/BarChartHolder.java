package app.chart;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

/**
 * A ValueProvider that draws into a bar chart. The index is the bar colour.
 */
public abstract class BarChartHolder implements ValueProvider {
    protected final BarChart chart;
    private int index;

    protected BarChartHolder(BarChart chart) {
        this.chart = chart;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The highest value in the chart's data, 0 without data.
     */
    @Override
    public long getScale() {
        BarData data = chart.getData();
        if (data == null) {
            return 0L;
        }
        return (long) data.getYMax();
    }
}
