/*
 * Binds HistoryMapFragment to its view tree. The constructor looks up the details panel, the
 * coordinator layout, the loading overlay and the map settings view by id, casting each to its
 * declared type. unbind nulls all four references on the fragment.
 */
package com.ixvoza.speedtest.history.fragments;

import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.appseleration.speedtest.R;
import com.ixvoza.gui.SpeedTestMapSettingsView;
import com.ixvoza.gui.SpeedTestMapsInfoView;

public class HistoryMapFragment_ViewBinding implements Unbinder {
  private HistoryMapFragment target;

  public HistoryMapFragment_ViewBinding(HistoryMapFragment target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is missing from source or
    // the view has a different type.
    target.speedTestDetails = Utils.findRequiredViewAsType(source, R.id.st_details, "field 'speedTestDetails'", SpeedTestMapsInfoView.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.loadingOtherSTLayout = Utils.findRequiredViewAsType(source, R.id.progress_other_speed_tests, "field 'loadingOtherSTLayout'", FrameLayout.class);
    target.mapSettingsView = Utils.findRequiredViewAsType(source, R.id.map_settings, "field 'mapSettingsView'", SpeedTestMapSettingsView.class);
  }

  @Override
  public void unbind() {
    HistoryMapFragment target = this.target;
    // unbind can run once: the binding forgets its target before nulling the fields, so a repeat
    // call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.speedTestDetails = null;
    target.coordinatorLayout = null;
    target.loadingOtherSTLayout = null;
    target.mapSettingsView = null;
  }
}
