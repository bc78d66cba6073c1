/*
 * Places a line chart above the label row that ChartLabelLayout provides, inflates its own layout
 * and exposes the chart so callers can configure it directly.
 */
package com.evnedex.libs.gui.chart.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import com.github.mikephil.charting.utils.Utils;
import res.Layouts;
import res.ViewIds;

/**
 * Line chart with text labels below the x axis
 * 
 */
public class XLabelLineChartView extends ChartLabelLayout {

	/**
	 * One density-independent pixel in screen pixels, computed once when the class loads.
	 */
	public static final float ONE_DP = Utils.convertDpToPixel(1);

	/** The chart presented in this view. */
	private LineChart chart;

	public XLabelLineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart getChart() {
		return chart;
	}

	@Override
	protected int getLayoutId() {
		// Returns a static id, which stays valid even though the parent constructor calls this
		// method.
		return Layouts.xLabelLineChart;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		chart = (LineChart) findViewById(ViewIds.lineChart);
		chart.invalidate();
	}

	public void setData(LineData lines) {
		chart.setData(lines);
		chart.invalidate();
	}

}
