/*
 * Connects a WifiFragment to its inflated layout. The constructor looks up each annotated view by
 * id, assigns it to the fragment's fields and attaches click listeners that call the two info
 * dialog handlers. The base binding runs first for the inherited fields. unbind reverses all of
 * this, nulling the fields and listeners before delegating to the base, and a second call throws
 * because target3 has already been cleared.
 */
package com.ixvoza.usage;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appseleration.speedtest.R;
import com.ixvoza.gui.DataBarChartView;
import com.ixvoza.gui.RatAverageView;

import viewbinding.ClickListener;
import viewbinding.ViewLookup;

public class WifiFragment_ViewBinding extends UsageFragment_ViewBinding {
    private WifiFragment target3;

    private View wifiInfoButton;
    private View ratInfoButton;

    public WifiFragment_ViewBinding(final WifiFragment target, View source) {
        super(target, source);
        this.target3 = target;
        // Each lookup passes, alongside the id and the expected type, a label naming the field or
        // method it serves.
        target.dataUsageChart = ViewLookup.findViewAs(source, R.id.dataChartViewWifi,
                "field 'dataUsageChart'", DataBarChartView.class);
        target.progressConnectivityMy = ViewLookup.findViewAs(source, R.id.progress_connectivity_my,
                "field 'progressConnectivityMy'", ProgressBar.class);
        target.progressConnectivityOthers = ViewLookup.findViewAs(source, R.id.progress_connectivity_others,
                "field 'progressConnectivityOthers'", ProgressBar.class);
        target.textConnectivityMy = ViewLookup.findViewAs(source, R.id.value_connectivity_my,
                "field 'textConnectivityMy'", TextView.class);
        target.textConnectivityOthers = ViewLookup.findViewAs(source, R.id.value_connectivity_others,
                "field 'textConnectivityOthers'", TextView.class);
        target.ravLabelRATShareUnknown = ViewLookup.findViewAs(source, R.id.ratShareUnknown,
                "field 'ravLabelRATShareUnknown'", RatAverageView.class);
        target.wifiInfoLayout = ViewLookup.findView(source, R.id.wifiInfoWrapper,
                "field 'wifiInfoLayout'");
        target.tvWifiConnection = ViewLookup.findViewAs(source, R.id.wifiInfoConnection,
                "field 'tvWifiConnection'", TextView.class);
        target.tvWifiChannelInfo = ViewLookup.findViewAs(source, R.id.wifiInfoChannel,
                "field 'tvWifiChannelInfo'", TextView.class);
        target.tvWifiSignalStrength = ViewLookup.findViewAs(source, R.id.wifiInfoSigStrength,
                "field 'tvWifiSignalStrength'", TextView.class);

        // The two header views are kept in fields so that unbind can remove their click listeners.
        this.wifiInfoButton = ViewLookup.findView(source, R.id.nh_wifi_info,
                "method 'onClickOpenWifiInfo'");
        this.wifiInfoButton.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View view) {
                target.onClickOpenWifiInfo();
            }
        });

        this.ratInfoButton = ViewLookup.findView(source, R.id.nh_rat_share,
                "method 'onClickOpenRatInfo'");
        this.ratInfoButton.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View view) {
                target.onClickOpenRatInfo();
            }
        });
    }

    @Override
    public void unbind() {
        WifiFragment target = this.target3;
        // target3 also acts as the bound flag. It is cleared first, so a repeated unbind fails
        // here instead of nulling the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target3 = null;
        target.dataUsageChart = null;
        target.progressConnectivityMy = null;
        target.progressConnectivityOthers = null;
        target.textConnectivityMy = null;
        target.textConnectivityOthers = null;
        target.ravLabelRATShareUnknown = null;
        target.wifiInfoLayout = null;
        target.tvWifiConnection = null;
        target.tvWifiChannelInfo = null;
        target.tvWifiSignalStrength = null;

        // Removing the listeners drops the fragment references held by the anonymous listener
        // objects.
        this.wifiInfoButton.setOnClickListener(null);
        this.wifiInfoButton = null;
        this.ratInfoButton.setOnClickListener(null);
        this.ratInfoButton = null;

        // The base bindings are cleared last, after this class has cleared its own fields.
        super.unbind();
    }
}
