package com.ixvoza.gui;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.evnedex.libs.gui.chart.charts.DateLabelBarChartView;

import app.chart.ValueProvider;

import app.support.UsageFormatter;

public class CallBarChartView extends DateLabelBarChartView {
    public CallBarChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected ValueProvider createRenderer(BarChart barChart) {
        return new UsageBarChartView(barChart);
    }

    @Override
    protected String getMaxValueText() {
        // Call usage chart: the renderer is a UsageBarChartView. The cast to long drops any
        // fraction of the scale before it is formatted as a call duration, and the two leading
        // spaces pad the label.
        return "  " + UsageFormatter.formatCallDuration((long) this.barRenderer.getScale());
    }
}
