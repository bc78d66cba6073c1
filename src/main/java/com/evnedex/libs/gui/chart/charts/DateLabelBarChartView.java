/*
 * Hosts a bar chart with a max value caption and left and right date captions, whose size and
 * colour come from XML attributes. The constructor reads the attributes and then inflates the
 * layout. onFinishInflate finds the views, asks the subclass for a ValueProvider bound to the
 * chart, and styles the captions. updateData passes a table of longs to that provider, shows the
 * subclass's max value text and derives both date captions from the table's first timestamp.
 */
package com.evnedex.libs.gui.chart.charts;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.chart2.ChartStyles;
import app.chart.ValueProvider;
import res.Layouts;
import res.Styleables;
import res.ViewIds;

/**
 * Bar chart with overlaid text labels, dates displayed on the x axis
 * 
 */
public abstract class DateLabelBarChartView extends RelativeLayout {

	/**
	 * Produces the abbreviated month name, then the day of the month, then a trailing space.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM d ");

	private BarChart barChart;

	private int textColor;

	protected int barColor;

	private float textSize;

	private TextView maxValueView;

	private TextView leftAxisLabel;

	private TextView rightAxisLabel;

	/**
	 * Null until onFinishInflate finds the chart and createRenderer returns a provider; updateData
	 * does nothing while it is null.
	 */
	protected ValueProvider barRenderer;

	public DateLabelBarChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateLabelBarChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		readAttributes(context, attrs);
		inflateLayout();
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.DateLabelBarChartView,
				0, 0);

		try {
			// Missing attributes fall back to opaque white colours and a text size of 10 pixels.
			// The finally block recycles the array even if a read throws.
			barColor = a.getColor(Styleables.DateLabelBarChartView_barColor, 0xFFFFFFFF);
			textColor = a.getColor(Styleables.DateLabelBarChartView_textColor, 0xFFFFFFFF);
			textSize = a.getDimensionPixelSize(Styleables.DateLabelBarChartView_textSize, 10);
		} finally {
			a.recycle();
		}
	}

	private void inflateLayout() {
		inflate(getContext(), Layouts.dateLabelBarChart, this);
	}

	private void setLeftAxisLabelText(CharSequence text) {
		if (leftAxisLabel == null) {
			return;
		}

		// The caption is hidden first, so empty or null text leaves it hidden instead of showing
		// stale text.
		leftAxisLabel.setVisibility(GONE);
		if (!TextUtils.isEmpty(text)) {
			leftAxisLabel.setText(text);
			leftAxisLabel.setVisibility(VISIBLE);
		}
	}

	private void setRightAxisLabelText(CharSequence text) {
		if (rightAxisLabel == null) {
			return;
		}

		rightAxisLabel.setVisibility(GONE);
		if (!TextUtils.isEmpty(text)) {
			rightAxisLabel.setText(text);
			rightAxisLabel.setVisibility(VISIBLE);
		}
	}

	/**
	 * Hands the table to the renderer and refreshes the max value text and
	 * the date labels.
	 * 
	 * @param byteTable
	 *            table whose first entry (byteTable[0][0]) is the oldest
	 *            timestamp in milliseconds
	 */
	public void updateData(long[][] byteTable) {
		if (barRenderer == null) {
			return;
		}

		// The bar colour is passed before the values, so a setBarColor call only shows up on the
		// next updateData.
		barRenderer.setIndex(barColor);
		barRenderer.setValue(byteTable);
		maxValueView.setText(getMaxValueText());
		// The table needs at least one row with at least one element, because setAxisValues reads
		// byteTable[0][0].
		setAxisValues(byteTable);
	}

	protected abstract ValueProvider createRenderer(final BarChart barChart);

	protected abstract String getMaxValueText();

	@Override
	protected final void onFinishInflate() {
		super.onFinishInflate();

		maxValueView = (TextView) findViewById(ViewIds.maxValue);
		leftAxisLabel = (TextView) findViewById(ViewIds.leftAxisLabel);
		rightAxisLabel = (TextView) findViewById(ViewIds.rightAxisLabel);

		barChart = (BarChart) findViewById(ViewIds.barChart);
		if (barChart != null) {
			barRenderer = createRenderer(barChart);
			ChartStyles.applyPlainStyle(barChart);
		}

		if (leftAxisLabel != null) {
			leftAxisLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			leftAxisLabel.setTextColor(textColor);
		}
		if (rightAxisLabel != null) {
			rightAxisLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			rightAxisLabel.setTextColor(textColor);
		}
		if (maxValueView != null) {
			maxValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			maxValueView.setTextColor(textColor);
		}
	}

	protected final void setAxisValues(long[][] byteTable) {
		long oldestDateMillis = byteTable[0][0];
		// The left caption is 12 hours (43,200,000 ms) before the first timestamp and the right
		// caption is 732 hours, or 30.5 days, after it. The long literal is needed because
		// 1000*60*60*732 = 2,635,200,000, which is larger than the int maximum of 2,147,483,647.
		Date oldestDate = new Date(oldestDateMillis - 1000 * 60 * 60 * 12);
		Date newestDate = new Date(oldestDateMillis + 1000L * 60 * 60 * 732);

		setLeftAxisLabelText(DATE_FORMAT.format(oldestDate));
		setRightAxisLabelText(DATE_FORMAT.format(newestDate));
	}

	public void setBarColor(int color) {
		barColor = color;
	}

}
