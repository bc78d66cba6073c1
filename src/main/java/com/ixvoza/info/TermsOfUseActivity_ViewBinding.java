/*
 * Binds the activity's terms-of-use TextView field to the view with id termsofuse under a given
 * root view, and nulls the field again on unbind.
 */
package com.ixvoza.info;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.appseleration.speedtest.R;

import binding.BindUtils;

public class TermsOfUseActivity_ViewBinding implements Unbinder {
  private TermsOfUseActivity target;

  public TermsOfUseActivity_ViewBinding(TermsOfUseActivity target, View source) {
    this.target = target;

    target.termsOfUseView = BindUtils.findViewAsType(source, R.id.termsofuse, "field 'termsOfUseView'", TextView.class);
  }

  @Override
  public void unbind() {
    TermsOfUseActivity target = this.target;
    // A second unbind throws here, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.termsOfUseView = null;
  }
}
