/*
 * Connects an UsageActivity's pager, battery-optimization warning group and background-location
 * alert to fields. It also routes clicks on the two battery buttons to activity methods. unbind
 * reverses this once: it clears the fields and listeners, and a repeated call throws.
 */
package com.ixvoza.usage;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.appseleration.speedtest.R;
import com.ixvoza.app.common.view.BottomAlertView;

import m1.d_2;

public class UsageActivity_ViewBinding implements Unbinder {
  private UsageActivity target;

  /**
   * Both button views are kept so unbind can detach their listeners.
   */
  private View batterySettingsButton;
  private View batteryCancelButton;

  public UsageActivity_ViewBinding(final UsageActivity target, View source) {
    this.target = target;

    target.viewPager = d_2.d(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.batteryWarning = d_2.d(source, R.id.battery_optimization_warning, "field 'batteryWarning'", ViewGroup.class);
    target.backgroundLocationAlert = d_2.d(source, R.id.alert_background_location, "field 'backgroundLocationAlert'", BottomAlertView.class);
    batterySettingsButton = d_2.c(source, R.id.btn_battery_settings, "method 'onClickBatteryOptimizations'");
    // Each listener ignores the view argument and forwards to the matching activity method.
    batterySettingsButton.setOnClickListener(new m1.b_2() {
      @Override
      public void b(View p0) {
        target.onClickBatteryOptimizations();
      }
    });
    batteryCancelButton = d_2.c(source, R.id.btn_battery_cancel, "method 'onClickBatteryOptimizationsDeny'");
    batteryCancelButton.setOnClickListener(new m1.b_2() {
      @Override
      public void b(View p0) {
        target.onClickBatteryOptimizationsDeny();
      }
    });
  }

  @Override
  public void unbind() {
    UsageActivity target = this.target;
    // A null target means unbind already ran; the exception stops a second pass.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.batteryWarning = null;
    target.backgroundLocationAlert = null;

    // Clearing the listeners releases the anonymous classes, which capture the activity.
    batterySettingsButton.setOnClickListener(null);
    batterySettingsButton = null;
    batteryCancelButton.setOnClickListener(null);
    batteryCancelButton = null;
  }
}
