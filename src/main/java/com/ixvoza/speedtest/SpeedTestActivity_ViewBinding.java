/*
 * Binds the speed test activity's fields to views under a root view: the start button, the speed
 * text and unit, the speedometer images, a server-wait progress bar, the download and upload
 * SpeedCourseView charts and an info card. The start button also gets a click listener that calls
 * onClickStartTest. unbind nulls every bound field and removes that listener.
 */
package com.ixvoza.speedtest;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.appseleration.speedtest.R;
import com.ixvoza.gui.SpeedCourseView;

import binding.BindUtils;
import binding.ClickListener;

public class SpeedTestActivity_ViewBinding implements Unbinder {
  private SpeedTestActivity target;

  private View startButtonView;

  public SpeedTestActivity_ViewBinding(final SpeedTestActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the btnStart field and the click listener, so the same view is kept
    // in startButtonView for unbind.
    view = BindUtils.findView(source, R.id.button_start, "field 'btnStart' and method 'onClickStartTest'");
    // Casts the view already found to Button instead of searching the root again.
    target.btnStart = BindUtils.castView(view, R.id.button_start, "field 'btnStart'", Button.class);
    startButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickStartTest();
      }
    });
    // The remaining fields are typed lookups with no listeners.
    target.tvCurrentSpeed = BindUtils.findViewAsType(source, R.id.numbercontainerText, "field 'tvCurrentSpeed'", TextView.class);
    target.tvSpeedUnit = BindUtils.findViewAsType(source, R.id.unitText, "field 'tvSpeedUnit'", TextView.class);
    target.ivSpeedometer = BindUtils.findViewAsType(source, R.id.speedo, "field 'ivSpeedometer'", ImageView.class);
    target.ivNeedle = BindUtils.findViewAsType(source, R.id.needle, "field 'ivNeedle'", ImageView.class);
    target.ivSpeedoScaleLabels = BindUtils.findViewAsType(source, R.id.speedoScale, "field 'ivSpeedoScaleLabels'", ImageView.class);
    target.ivFixedLineHint = BindUtils.findViewAsType(source, R.id.fixedLine, "field 'ivFixedLineHint'", ImageView.class);
    target.progressServerRequest = BindUtils.findViewAsType(source, R.id.bar_wait_for_server, "field 'progressServerRequest'", ProgressBar.class);
    target.dlSpeedChartView = BindUtils.findViewAsType(source, R.id.scv_download, "field 'dlSpeedChartView'", SpeedCourseView.class);
    target.ulSpeedChartView = BindUtils.findViewAsType(source, R.id.scv_upload, "field 'ulSpeedChartView'", SpeedCourseView.class);
    // infoCardView is bound through findView without a type cast.
    target.infoCardView = BindUtils.findView(source, R.id.info_card, "field 'infoCardView'");
    target.infoTextView = BindUtils.findViewAsType(source, R.id.tv_info, "field 'infoTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SpeedTestActivity target = this.target;
    // The local copy lets the fields be cleared after this.target is nulled; a second unbind
    // throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnStart = null;
    target.tvCurrentSpeed = null;
    target.tvSpeedUnit = null;
    target.ivSpeedometer = null;
    target.ivNeedle = null;
    target.ivSpeedoScaleLabels = null;
    target.ivFixedLineHint = null;
    target.progressServerRequest = null;
    target.dlSpeedChartView = null;
    target.ulSpeedChartView = null;
    target.infoCardView = null;
    target.infoTextView = null;

    // Detaching the listener stops taps from calling onClickStartTest on the unbound activity.
    startButtonView.setOnClickListener(null);
    startButtonView = null;
  }
}
