/*
 * Binds DataUsagePermissionsActivity's imageView field to the R.id.imageView view in the source
 * layout, and unbind drops that reference. A second unbind throws IllegalStateException because
 * target is cleared first.
 */
package com.ixvoza.permission;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.appseleration.speedtest.R;

public class DataUsagePermissionsActivity_ViewBinding implements Unbinder {
  private DataUsagePermissionsActivity target;

  public DataUsagePermissionsActivity_ViewBinding(DataUsagePermissionsActivity target, View source) {
    this.target = target;

    // The quoted string names the field in the error raised when the view is missing or has the
    // wrong type.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    DataUsagePermissionsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
