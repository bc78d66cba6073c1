/*
 * Shows a bar chart in a frame with a max label, a min label and a row of x-axis labels under the
 * bars. The constructor inflates the layout, onFinishInflate looks up and styles the chart, and
 * setData passes the data's x values to setLabels before giving the data to the chart. setLabels
 * adds a bottom-aligned label table as a second child and gives the chart container a bottom
 * margin of one label's height, so the bars end above the labels.
 */
package com.evnedex.libs.gui.chart.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

import app.chart2.ChartStyles;

import java.util.List;

import com.github.mikephil.charting.utils.Utils;
import res.Layouts;
import res.ViewIds;

/**
 * Bar chart with overlaid top and bottom text labels
 * 
 */
public abstract class BarChartLabelView extends FrameLayout {

	private BarChart barChart;

	private TextView maxLabelView;

	private TextView minLabelView;

	public BarChartLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	private void inflateLayout() {
		inflate(getContext(), Layouts.barChartLabel, this);
	}

	/**
	 * Measures at the parent's width, or unconstrained when the parent has no width yet. setLabels
	 * passes a new row that has not been laid out, so its width is 0 and the label is measured at
	 * its natural height.
	 */
	private int measureHeight(View view, View parent) {
		int parentWidth = parent.getWidth();
		view.measure(
				parentWidth > 0
						? MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		int height = view.getMeasuredHeight();

		return height;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The inflated layout must contain these three ids, because setData and the label setters
		// use the fields without null checks.
		barChart = (BarChart) findViewById(ViewIds.labeledBarChart);

		maxLabelView = (TextView) findViewById(ViewIds.maxLabel);
		minLabelView = (TextView) findViewById(ViewIds.minLabel);

		ChartStyles.applyPlainStyle(barChart);
		ChartStyles.setLeftAxisRange(barChart, 1f);
		ChartStyles.clearOffsets(barChart);
		barChart.invalidate();
	}

	public void setData(BarData barData) {
		// The labels are built from the data's x values before the chart gets the data, and the
		// value text on the bars is turned off.
		setLabels(barData.getXVals());
		barData.setDrawValues(false);
		barChart.setData(barData);
		barChart.invalidate();
	}

	public void setLabels(List<String> labels) {
		// Index 0 holds the inflated layout, so a table at index 1 was added by an earlier call;
		// removing it stops repeated calls from stacking label rows.
		if ((getChildCount() > 1) && (getChildAt(1) instanceof TableLayout)) {
			removeViewAt(1);
		}
		TableLayout labelsTable = new TableLayout(getContext());
		labelsTable.setStretchAllColumns(true);

		TableRow row = new TableRow(getContext());
		TableLayout.LayoutParams params = new TableLayout.LayoutParams();
		labelsTable.setPadding(0, 0, (int) Utils.convertDpToPixel(31), 0);
		labelsTable.setLayoutParams(params);

		LayoutInflater layoutInflater = LayoutInflater.from(getContext());

		int rowHeight = 0;
		for (int i = 0; i < labels.size(); i++) {
			TextView label = (TextView) layoutInflater.inflate(Layouts.chartLabel, row, false);
			label.setText(labels.get(i));
			row.addView(label);
			// Only the first label is measured. With an empty list the height stays 0, so the
			// container gets no bottom margin.
			if (i == 0) {
				rowHeight = measureHeight(label, row);
			}
		}

		View container = findViewById(ViewIds.chartContainer);
		ViewGroup.LayoutParams containerLayoutParams = container.getLayoutParams();
		// The margin is set only when the container's parent is a RelativeLayout; otherwise the
		// container's margin is left unchanged.
		if (containerLayoutParams instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams) containerLayoutParams).bottomMargin = rowHeight;
		}

		FrameLayout.LayoutParams labelsTableParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Bottom gravity pins the table to the frame's bottom edge, into the space left free by
		// the container's margin.
		labelsTableParams.gravity = android.view.Gravity.BOTTOM;
		labelsTable.setLayoutParams(labelsTableParams);

		labelsTable.addView(row);
		addView(labelsTable);
	}

	public void setMaxLabel(CharSequence text) {
		maxLabelView.setText(text);
	}

	public void setMinLabel(CharSequence text) {
		minLabelView.setText(text);
	}

	public void setMinValue(float min) {
		barChart.getAxisLeft().setAxisMinValue(min);
	}
}
