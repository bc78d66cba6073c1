/*
 * Shows usage samples as a bar chart. Each sample row holds a label in element 0 and a bar height
 * in element 1. setSamples stores the rows and redraws at once, building the x labels and one bar
 * data set from them.
 */
package com.ixvoza.gui;

import com.github.mikephil.charting.charts.BarChart;

import app.res.ColorIds;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import app.chart.BarChartHolder;
import app.chart2.ChartStyles;

import java.util.ArrayList;
import java.util.List;

public class UsageBarChartView extends BarChartHolder {

    /**
     * Null until setSamples or setValue supplies rows; drawChart reads it directly.
     */
    private long[][] samples;

    public UsageBarChartView(BarChart chart) {
        super(chart);
    }

    private BarDataSet buildDataSet(long[][] samples) {
        int length = samples.length;
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            if (samples[0].length > 0) {
                // Bar i takes its height from element 1 of row i and sits at x index i; for rows
                // {3, 300} and {4, 450} the bars are 300 at index 0 and 450 at index 1.
                entries.add(new BarEntry(samples[i][1], i));
            }
        }
        return new BarDataSet(entries, "");
    }

    @Override
    public void setValue(Object value) {
        // Values of any other type are ignored and the chart is left unchanged.
        if (value instanceof long[][]) {
            setSamples((long[][])value);
        }
    }

    public void drawChart() {
        ChartStyles.applyPlainStyle(chart);

        int barColor = chart.getContext().getResources().getColor(ColorIds.barColor);
        ChartStyles.drawBorder(chart, barColor);

        chart.setBorderWidth(2f);
        // 20% of the value range stays free above the highest bar.
        ChartStyles.setLeftAxisRange(chart, 20f);
        ChartStyles.clearOffsets(chart);

        chart.setData(createChartData(samples));
        // Bars grow upward over 500 ms.
        chart.animateY(500, Easing.EasingOption.EaseOutSine);

        chart.invalidate();
    }

    protected final BarData createChartData(long[][] samples) {
        ArrayList labels = new ArrayList();
        ArrayList dataSets = new ArrayList();

        for (long[] sample : samples) {
            labels.add(Long.toString(sample[0]));
        }

        List<BarDataSet> bars = new ArrayList<>();
        bars.add(buildDataSet(samples));

        // Starts with an empty data set list; the bar set is added in the loop so it gets its
        // color first.
        BarData data = new BarData(labels, dataSets);
        for (BarDataSet bar : bars) {
            // The bar color comes from this holder's index.
            ChartStyles.setBarColor(bar, getIndex());
            data.addDataSet(bar);
        }

        data.setDrawValues(false);
        return data;
    }

    public void setSamples(long[][] newSamples) {
        samples = newSamples;
        drawChart();
    }
}
