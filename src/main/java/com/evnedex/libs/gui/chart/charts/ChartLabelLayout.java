/*
 * Stacks a layout chosen by the subclass above one row of stretched text labels. The constructor
 * inflates the layout given by getLayoutId, and each call to setLabels replaces the label table at
 * child index 1.
 */
package com.evnedex.libs.gui.chart.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import com.github.mikephil.charting.utils.Utils;
import res.Layouts;

abstract class ChartLabelLayout extends LinearLayout {

	public ChartLabelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// getLayoutId runs here, before the subclass's field initialisers, so an override must not
		// depend on instance fields.
		inflate(getContext(), getLayoutId(), this);
	}

	protected abstract int getLayoutId();

	public void setLabels(List labels) {
		if ((getChildCount() > 1) && (getChildAt(1) instanceof TableLayout)) {
			removeViewAt(1);
		}
		TableLayout labelsTable = new TableLayout(getContext());
		labelsTable.setStretchAllColumns(true);

		LayoutParams params = new TableLayout.LayoutParams();
		labelsTable.setPadding(0, (int) Utils.convertDpToPixel(2.0F), 0, 0);
		labelsTable.setLayoutParams(params);

		TableRow row = new TableRow(getContext());

		LayoutInflater layoutInflater = LayoutInflater.from(getContext());

		for (int i = 0; i < labels.size(); i++) {
			TextView label = (TextView) layoutInflater.inflate(Layouts.chartLabel, row, false);
			// Each element must be a CharSequence, or this cast throws ClassCastException.
			label.setText((CharSequence) labels.get(i));
			row.addView(label);
		}

		labelsTable.addView(row);
		addView(labelsTable);
	}

}
