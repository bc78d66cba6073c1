/*
 * Connects a MobileFragment's coverage and connectivity views, plus a click handler on the
 * rat-share view, to fields, building on the base fragment binding. The constructor calls super
 * first, so the parent's chart field is set before this class's fields. unbind clears this class's
 * fields and listener, then delegates to super.unbind. It works once: a second call throws,
 * because target has been nulled.
 */
package com.ixvoza.usage;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appseleration.speedtest.R;
import com.ixvoza.gui.NetworkCoverageView;
import com.ixvoza.gui.RatAverageView;

import m1.d_2;

public class MobileFragment_ViewBinding extends UsageFragment_ViewBinding {
  /**
   * Held so unbind can clear the fragment's fields; null after unbind marks the bindings as
   * cleared.
   */
  private MobileFragment target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View ratShareView;

  public MobileFragment_ViewBinding(final MobileFragment target, View source) {
    super(target, source);

    this.target = target;

    target.coverageChart = d_2.d(source, R.id.chart_coverage_history, "field 'coverageChart'", NetworkCoverageView.class);
    target.tvCoverageMy = d_2.d(source, R.id.tvCoverageMy, "field 'tvCoverageMy'", TextView.class);
    target.tvCoverageRegion = d_2.d(source, R.id.tvCoverageRegion, "field 'tvCoverageRegion'", TextView.class);
    target.ravLabelCoverageUnknown = d_2.d(source, R.id.ravCoverageUnknown, "field 'ravLabelCoverageUnknown'", RatAverageView.class);
    target.ravLabelRATShareUnknown = d_2.d(source, R.id.ratShareUnknown, "field 'ravLabelRATShareUnknown'", RatAverageView.class);
    target.ravLabelRATShareWifiOnly = d_2.d(source, R.id.ratShareWifiOnly, "field 'ravLabelRATShareWifiOnly'", RatAverageView.class);
    target.progressConnectivityMy = d_2.d(source, R.id.progress_connectivity_my, "field 'progressConnectivityMy'", ProgressBar.class);
    target.progressConnectivityOthers = d_2.d(source, R.id.progress_connectivity_others, "field 'progressConnectivityOthers'", ProgressBar.class);
    target.textConnectivityMy = d_2.d(source, R.id.value_connectivity_my, "field 'textConnectivityMy'", TextView.class);
    target.textConnectivityOthers = d_2.d(source, R.id.value_connectivity_others, "field 'textConnectivityOthers'", TextView.class);
    ratShareView = d_2.c(source, R.id.nh_rat_share, "method 'onClickOpenRatInfo'");
    // The listener ignores the clicked view and just calls the fragment method; it holds the
    // fragment through the captured final target.
    ratShareView.setOnClickListener(new m1.b_2() {
      @Override
      public void b(View p0) {
        target.onClickOpenRatInfo();
      }
    });
  }

  @Override
  public void unbind() {
    MobileFragment target = this.target;
    // Nulling target before clearing the fields makes a repeated unbind fail here rather than
    // partway through.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverageChart = null;
    target.tvCoverageMy = null;
    target.tvCoverageRegion = null;
    target.ravLabelCoverageUnknown = null;
    target.ravLabelRATShareUnknown = null;
    target.ravLabelRATShareWifiOnly = null;
    target.progressConnectivityMy = null;
    target.progressConnectivityOthers = null;
    target.textConnectivityMy = null;
    target.textConnectivityOthers = null;

    // Removing the listener drops the anonymous class's reference to the fragment.
    ratShareView.setOnClickListener(null);
    ratShareView = null;

    // The parent unbind runs last, so it can still find its own target and clear ratShareChart.
    super.unbind();
  }
}
