/*
 * Connects the base usage fragment's chart view to its field and clears it on unbind. Subclass
 * bindings call this constructor first and this unbind last. A repeated unbind throws.
 */
package com.ixvoza.usage;

import android.view.View;

import butterknife.Unbinder;

import com.appseleration.speedtest.R;
import com.ixvoza.gui.RatChartView;

import m1.d_2;

public class UsageFragment_ViewBinding implements Unbinder {
  private UsageFragment target;

  public UsageFragment_ViewBinding(UsageFragment target, View source) {
    this.target = target;

		target.ratShareChart = d_2.d(source, R.id.rat_chart_view, "field 'ratShareChart'", RatChartView.class);
  }

  @Override
  public void unbind() {
    UsageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ratShareChart = null;
  }
}
