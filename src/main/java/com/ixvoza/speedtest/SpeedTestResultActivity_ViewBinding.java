/*
 * Binds the result screen's fields to views under a root view: a header, the download, upload and
 * ping result texts with their unit labels, a feedback bar, feedback text and layout block for
 * each of those three measurements, and a fixed-line speed text. Four buttons are wired to the
 * activity's click handlers, and each button view is kept in its own field for unbind. unbind
 * nulls every field and detaches all four listeners.
 */
package com.ixvoza.speedtest;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.appseleration.speedtest.R;

import binding.BindUtils;
import binding.ClickListener;

public class SpeedTestResultActivity_ViewBinding implements Unbinder {
  private SpeedTestResultActivity target;

  /**
   * These button views are kept only so that unbind can remove their listeners; the activity has
   * no fields for them.
   */
  private View restartButtonView;

  private View historyButtonView;

  private View myVodafoneButtonView;

  private View changeFixedLineButtonView;

  /**
   * target is final so the anonymous listeners can capture it; they call the activity directly,
   * not through this.target, so only removing the listeners in unbind cuts them off.
   */
  public SpeedTestResultActivity_ViewBinding(final SpeedTestResultActivity target, View source) {
    this.target = target;

    View view;
    // Results and units come first for download, upload and ping, then a feedback bar and text for
    // each measurement, then the three feedback RelativeLayout blocks.
    target.header = BindUtils.findViewAsType(source, R.id.header_for_feedback, "field 'header'", TextView.class);
    target.resultDownload = BindUtils.findViewAsType(source, R.id.download_result, "field 'resultDownload'", TextView.class);
    target.unitDownload = BindUtils.findViewAsType(source, R.id.download_unit, "field 'unitDownload'", TextView.class);
    target.resultUpload = BindUtils.findViewAsType(source, R.id.upload_result, "field 'resultUpload'", TextView.class);
    target.unitUpload = BindUtils.findViewAsType(source, R.id.upload_unit, "field 'unitUpload'", TextView.class);
    target.resultPing = BindUtils.findViewAsType(source, R.id.ping_result, "field 'resultPing'", TextView.class);
    target.unitPing = BindUtils.findViewAsType(source, R.id.ping_unit, "field 'unitPing'", TextView.class);
    target.barFeedbackDownload = BindUtils.findViewAsType(source, R.id.bar_fb_download, "field 'barFeedbackDownload'", ProgressBar.class);
    target.textFeedbackDownload = BindUtils.findViewAsType(source, R.id.txt_fb_download, "field 'textFeedbackDownload'", TextView.class);
    target.barFeedbackUpload = BindUtils.findViewAsType(source, R.id.bar_fb_upload, "field 'barFeedbackUpload'", ProgressBar.class);
    target.textFeedbackUpload = BindUtils.findViewAsType(source, R.id.txt_fb_upload, "field 'textFeedbackUpload'", TextView.class);
    target.barFeedbackPing = BindUtils.findViewAsType(source, R.id.bar_fb_ping, "field 'barFeedbackPing'", ProgressBar.class);
    target.textFeedbackPing = BindUtils.findViewAsType(source, R.id.txt_fb_ping, "field 'textFeedbackPing'", TextView.class);
    target.feedbackBlockDownload = BindUtils.findViewAsType(source, R.id.download_feedback, "field 'feedbackBlockDownload'", RelativeLayout.class);
    target.feedbackBlockUpload = BindUtils.findViewAsType(source, R.id.upload_feedback, "field 'feedbackBlockUpload'", RelativeLayout.class);
    target.feedbackBlockPing = BindUtils.findViewAsType(source, R.id.ping_feedback, "field 'feedbackBlockPing'", RelativeLayout.class);
    target.textFixedLineSpeed = BindUtils.findViewAsType(source, R.id.tv_fls_value, "field 'textFixedLineSpeed'", TextView.class);
    // Each button reuses the local view variable, so its field copy is the only reference left for
    // unbind; the ClickListener forwards the tap to the matching activity method.
    view = BindUtils.findView(source, R.id.button_restart, "method 'onClickRestart'");
    restartButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickRestart();
      }
    });
    view = BindUtils.findView(source, R.id.button_history, "method 'onClickStartHistory'");
    historyButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickStartHistory();
      }
    });
    view = BindUtils.findView(source, R.id.button_mein_vodafone, "method 'onClickShowMyVodafone'");
    myVodafoneButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickShowMyVodafone();
      }
    });
    view = BindUtils.findView(source, R.id.button_change_fixedline, "method 'onClickChangeFixedLineType'");
    changeFixedLineButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickChangeFixedLineType();
      }
    });
  }

  @Override
  public void unbind() {
    SpeedTestResultActivity target = this.target;
    // Throws on a second unbind, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the seventeen view fields are cleared on the activity; the four buttons were never
    // assigned to it.
    target.header = null;
    target.resultDownload = null;
    target.unitDownload = null;
    target.resultUpload = null;
    target.unitUpload = null;
    target.resultPing = null;
    target.unitPing = null;
    target.barFeedbackDownload = null;
    target.textFeedbackDownload = null;
    target.barFeedbackUpload = null;
    target.textFeedbackUpload = null;
    target.barFeedbackPing = null;
    target.textFeedbackPing = null;
    target.feedbackBlockDownload = null;
    target.feedbackBlockUpload = null;
    target.feedbackBlockPing = null;
    target.textFixedLineSpeed = null;

    // Removing the listeners before dropping the references keeps the buttons from calling
    // handlers on an activity that has been unbound.
    restartButtonView.setOnClickListener(null);
    restartButtonView = null;
    historyButtonView.setOnClickListener(null);
    historyButtonView = null;
    myVodafoneButtonView.setOnClickListener(null);
    myVodafoneButtonView = null;
    changeFixedLineButtonView.setOnClickListener(null);
    changeFixedLineButtonView = null;
  }
}
