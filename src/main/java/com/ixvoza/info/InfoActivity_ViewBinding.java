/*
 * Connects an InfoActivity to its layout. The constructor looks up two InfoToggleView switches and
 * a Button in the given source view and stores them on the activity, and unbind later clears those
 * references.
 */
package com.ixvoza.info;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.appseleration.speedtest.R;
import com.ixvoza.gui.InfoToggleView;

public class InfoActivity_ViewBinding implements Unbinder {
  private InfoActivity target;

  public InfoActivity_ViewBinding(InfoActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is missing from source or
    // the view has a different type.
    target.serviceSwitch = Utils.findRequiredViewAsType(source, R.id.serviceToggle, "field 'serviceSwitch'", InfoToggleView.class);
    target.questionnaireSwitch = Utils.findRequiredViewAsType(source, R.id.questionnaireToggle, "field 'questionnaireSwitch'", InfoToggleView.class);
    target.changeUserIdView = Utils.findRequiredViewAsType(source, R.id.btn_deanon, "field 'changeUserIdView'", Button.class);
  }

  @Override
  public void unbind() {
    InfoActivity target = this.target;
    // Reading and clearing target before nulling the fields makes a second unbind throw
    // IllegalStateException instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.serviceSwitch = null;
    target.questionnaireSwitch = null;
    target.changeUserIdView = null;
  }
}
