/*
 * Binds TutorialActivity to its layout. Two TextViews go into the activity's call-log fields, and
 * the next button is wired so that a click calls grantPermissions. unbind clears the fields and
 * detaches the click listener, and it may run only once.
 */
package com.ixvoza.permission;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appseleration.speedtest.R;

public class TutorialActivity_ViewBinding implements Unbinder {
  private TutorialActivity target;

  /**
   * The button has no field on the activity, so the binding keeps it here for unbind to remove the
   * click listener.
   */
  private View nextButton;

  public TutorialActivity_ViewBinding(final TutorialActivity target, View source) {
    this.target = target;

    target.callLogHeader = Utils.findRequiredViewAsType(source, R.id.header_call_log, "field 'callLogHeader'", TextView.class);
    target.callLogSummary = Utils.findRequiredViewAsType(source, R.id.text_call_log, "field 'callLogSummary'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'grantPermissions'");
    nextButton = view;
    // The debouncing listener filters rapid repeat clicks, so one tap triggers grantPermissions
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.grantPermissions();
      }
    });
  }

  @Override
  public void unbind() {
    TutorialActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.callLogHeader = null;
    target.callLogSummary = null;

    // Removing the listener drops the anonymous listener's reference to the activity, which
    // captured target.
    nextButton.setOnClickListener(null);
    nextButton = null;
  }
}
