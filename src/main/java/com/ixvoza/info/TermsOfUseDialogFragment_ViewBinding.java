/*
 * Wires the dialog's accept and cancel buttons to onAcceptButtonPressed and onCancelButtonPressed,
 * keeping each button view so that unbind can remove its listener.
 */
package com.ixvoza.info;

import android.view.View;

import butterknife.Unbinder;

import com.appseleration.speedtest.R;

import binding.BindUtils;
import binding.ClickListener;

public class TermsOfUseDialogFragment_ViewBinding implements Unbinder {
  private TermsOfUseDialogFragment target;

  private View acceptButtonView;

  private View cancelButtonView;

  /**
   * The shared local view is reassigned for each button, so the field copies are what unbind uses
   * later.
   */
  public TermsOfUseDialogFragment_ViewBinding(final TermsOfUseDialogFragment target, View source) {
    this.target = target;

    View view;
    view = BindUtils.findView(source, R.id.button_accept, "method 'onAcceptButtonPressed'");
    acceptButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAcceptButtonPressed();
      }
    });
    view = BindUtils.findView(source, R.id.button_cancel, "method 'onCancelButtonPressed'");
    cancelButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    // Clears target first, so a repeated unbind throws; removing the listeners stops the buttons
    // from calling into the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    acceptButtonView.setOnClickListener(null);
    acceptButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
