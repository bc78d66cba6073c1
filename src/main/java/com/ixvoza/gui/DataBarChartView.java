package com.ixvoza.gui;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.evnedex.libs.gui.chart.charts.DateLabelBarChartView;

import app.chart.ValueProvider;

import app.support.UsageFormatter;

public class DataBarChartView extends DateLabelBarChartView {
    public DataBarChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected ValueProvider createRenderer(BarChart barChart) {
        return new UsageBarChartView(barChart);
    }

    @Override
    protected String getMaxValueText() {
        // Data usage chart: the renderer is a UsageBarChartView. The scale is passed to the
        // data-volume formatter unchanged, with two leading spaces as padding.
        return "  " + UsageFormatter.formatDataVolume(this.barRenderer.getScale());
    }
}
