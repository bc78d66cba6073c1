/*
 * Shows the Wi-Fi part of a usage monitor: data volume, the daily Wi-Fi versus mobile share,
 * connectivity percentages, details of the current Wi-Fi link, and channel charts for the 2.4 GHz
 * and 5 GHz bands. A presenter pushes data in through the WifiUsageView callbacks; it is attached
 * in onStart and detached in onStop. When the presenter enables scanning, the fragment registers a
 * listener with the monitoring service and repeats a scan every 10 seconds through a Handler
 * message loop. Each scan result updates the shared analyzer first, then the link details and both
 * channel charts. Views come from the layout through ButterKnife binding in onViewCreated.
 */
package com.ixvoza.usage;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import com.appseleration.speedtest.R;
import com.evnedex.libs.gui.chart.charts.XLabelLineChartView;
import com.tm.monitoring.MonitoringService;
import com.ixvoza.gui.ChannelChartView;
import com.ixvoza.gui.ChannelPoint;
import com.ixvoza.gui.DataBarChartView;
import com.ixvoza.gui.NetworkHeader;
import com.ixvoza.gui.RatAverageView;

import data.UsageDataSource;

import error.ScanError;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import model.ConnectivityShare;
import model.DataUsage;
import model.WifiShare;

import network.NetworkState;

import presenter.WifiUsagePresenter;
import presenter.WifiUsagePresenterImpl;
import presenter.WifiUsageView;

import scan.WifiScanner;

import speed.SpeedStatistics;

import util.DeviceInfo;
import util.DialogHelper;
import util.HtmlTextBuilder;
import util.LocationHelper;
import util.UsageFormat;

import wifi.AccessPoint;
import wifi.ChannelStatistics;
import wifi.WifiAnalyzer;
import wifi.WifiAnalyzerProvider;

public class WifiFragment extends UsageFragment implements WifiUsageView, Handler.Callback {

    /**
     * The what value of the self-posted rescan message; handleMessage ignores any other value.
     */
    private static final int MESSAGE_ID_SCAN = 501;
    /**
     * Colour resources for the three stacked segments in showRatShare. Indexes 0 and 1 also colour
     * the two legend entries built in addLegendViews, so this order must match the order of the
     * values array.
     */
    private static final int[] ratColors = new int[]{R.color.rat_share_green_dark, R.color.rat_share_green_light, R.color.color_grey1};

    private WifiUsagePresenter presenter;

    /**
     * These annotated fields are assigned by WifiFragment_ViewBinding from the inflated layout and
     * set back to null on unbind, so they can only be used between bind and unbind.
     */
    @BindView
    DataBarChartView dataUsageChart;

    /**
     * Allows at most two decimal places, so 12.3456 is shown as 12.35 and 25.0 as 25.
     */
    private DecimalFormat speedFormat = new DecimalFormat("###.##");

    @BindView
    ProgressBar progressConnectivityMy;
    @BindView
    ProgressBar progressConnectivityOthers;
    @BindView
    TextView textConnectivityMy;
    @BindView
    TextView textConnectivityOthers;

    @BindView
    View wifiInfoLayout;
    @BindView
    TextView tvWifiConnection;
    @BindView
    TextView tvWifiChannelInfo;
    @BindView
    TextView tvWifiSignalStrength;

    @BindView
    RatAverageView ravLabelRATShareUnknown;

    /**
     * Created in addLegendViews and left null when the legend container is absent, which is why
     * showOffloadAverage checks them before use.
     */
    private RatAverageView ratWifiView;
    private RatAverageView ratMobileView;

    /**
     * Built in onViewCreated and null before that, hence the null checks in updateChannelCharts
     * and updateStatusMessage.
     */
    private ChannelChartView channel24View;
    private ChannelChartView channel5View;

    /**
     * The fragment itself is the callback, so MESSAGE_ID_SCAN posts come back to handleMessage on
     * the looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler(this);
    private final WifiAnalyzer wifiManager = WifiAnalyzerProvider.get();

    /**
     * Registered with MonitoringService while scanning is enabled. Analyzer state is refreshed
     * first, so the connected access point and the channel statistics read afterwards reflect the
     * new scan.
     */
    private WifiScanner.Listener scanListener = new WifiScanner.Listener() {
        @Override
        public void onScanResults(List<ScanResult> scanResults) {
            wifiManager.updateScanResults(scanResults);
            updateWifiInfo(wifiManager.getConnectedAccessPoint(), WifiAnalyzer.getWifiInfo());
            updateChannelCharts();
        }

        @Override
        public void onScanFailed(ScanError wifiError) {
        }

        @Override
        public void onCachedScanFailed(ScanError cachedWifiError) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new WifiUsagePresenterImpl(UsageDataSource.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_monitor_wifi, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come before initViews, because its updateWifiInfo call writes to the bound
        // text views.
        ButterKnife.bind(this, view);

        // The channel chart wrappers are built by hand here rather than bound, and need the
        // context of the attached fragment.
        XLabelLineChartView chartView24 = view.findViewById(R.id.channelChart24View);
        this.channel24View = new ChannelChartView(chartView24, getContext());

        XLabelLineChartView chartView5 = view.findViewById(R.id.channelChart5View);
        this.channel5View = new ChannelChartView(chartView5, getContext());

        initViews(view);
    }

    private void initViews(View view) {
        addLegendViews();

        // No access point is known yet, so the channel line shows the unknown text until a scan
        // result or onStart supplies one.
        updateWifiInfo(null, WifiAnalyzer.getWifiInfo());
    }

    @OnClick
    void onClickOpenWifiInfo() {
        // The dialog body is assembled as HTML from string resources in a fixed order: opening
        // texts, five title and content pairs, then closing texts. It is rendered through
        // Html.fromHtml below.
        HtmlTextBuilder builder = new HtmlTextBuilder(getContext());
        builder.addText(R.string.vodafone_wifi_info_text0)
                .addText(R.string.vodafone_wifi_info_text1)
                .addTitle(R.string.vodafone_wifi_info_bullet1_title)
                .addText(R.string.vodafone_wifi_info_bullet1_content)
                .addTitle(R.string.vodafone_wifi_info_bullet2_title)
                .addText(R.string.vodafone_wifi_info_bullet2_content)
                .addTitle(R.string.vodafone_wifi_info_bullet3_title)
                .addText(R.string.vodafone_wifi_info_bullet3_content)
                .addTitle(R.string.vodafone_wifi_info_bullet4_title)
                .addText(R.string.vodafone_wifi_info_bullet4_content)
                .addTitle(R.string.vodafone_wifi_info_bullet5_title)
                .addText(R.string.vodafone_wifi_info_bullet5_content)
                .addText(R.string.vodafone_wifi_info_text2)
                .addLastText(R.string.vodafone_wifi_info_text3);

        AlertDialog.Builder alertBuilder = DialogHelper.newBuilder(getContext())
                .r(getString(R.string.vodafone_wifi_info_title))
                .h(Html.fromHtml(builder.build()))
                .n(R.string.vodafone_general_close, null);

        DialogHelper.applyTheme(alertBuilder.u());
    }

    @OnClick
    void onClickOpenRatInfo() {
        DialogHelper.showInfo(
                getContext(),
                R.string.vodafone_info_network_rat_title,
                R.string.vodafone_info_network_rat_summary_wifi);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Status and link details are refreshed before the presenter is attached. The presenter is
        // detached again in onStop, so its callbacks arrive only while the fragment is started.
        updateStatusMessage();

        updateWifiInfo(wifiManager.getConnectedAccessPoint(), WifiAnalyzer.getWifiInfo());

        this.presenter.attach(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        this.presenter.detach();
    }

    @Override
    public void showAppUsage(Map<String, Double> appUsage) {
        super.showAppSummary(appUsage, R.string.vodafone_monitor_app_wifi_summary);
    }

    @Override
    public void onPermissionStateChanged(boolean enabled) {
        if (enabled) {
            showPermissionWarning();
        } else {
            showUsageSection();
        }

    }

    @Override
    public void showDataUsage(DataUsage dataUsage) {
        final View view = getView();
        // getView is null before onCreateView and after the view is destroyed; in that case
        // nothing is drawn.
        if (view == null) return;

        // Total bytes are formatted once for the section header, and the daily values feed the bar
        // chart.
        String dataUsageText = UsageFormat.formatBytes(dataUsage.getTotalBytes().longValue());
        NetworkHeader networkHeader = view.findViewById(R.id.nh_data_wifi);
        networkHeader.setText(getString(R.string.vodafone_monitor_data_wifi_title) + " " + dataUsageText);

        dataUsageChart.setData(UsageFormat.toChartData(dataUsage.getDailyUsage()));
    }

    @Override
    public void showRatShare(List<WifiShare> dayUsageList) {
        // Builds one stacked bar per day at x position i, with three segments that always add up
        // to 100.
        List<String> xValues = new ArrayList<>();
        List<BarEntry> entries = new ArrayList<>();
        boolean showRatNotAvailable = false;

        for (int i = 0; i < dayUsageList.size(); i++) {
            WifiShare dayUsage = dayUsageList.get(i);
            xValues.add(formatWeekday(dayUsage.getTimestamp()));

            // days without data are shown completely as "unknown"
            float offloadingUsedMy = 0;
            float offloadingUsedOthers = 0;
            float offloadingUnknown = 100;
            // Example: a day with percentage 70 gives segments 70, 30 and 0. A day without data
            // gives 0, 0 and 100 and makes the unknown label visible.
            if (dayUsage.hasData()) {
                offloadingUsedMy = (float) dayUsage.getPercentage();
                offloadingUsedOthers = 100 - offloadingUsedMy;
                offloadingUnknown = 0;
            } else {
                showRatNotAvailable = true;
            }

            float[] values = new float[3];
            values[0] = offloadingUsedMy;
            values[1] = offloadingUsedOthers;
            values[2] = offloadingUnknown;
            entries.add(new BarEntry(values, i));
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        BarData data = new BarData(xValues, dataSet);
        data.setDrawValues(false);

        this.ratShareChart.setColors(ratColors);
        this.ratShareChart.setData(data);

        // The unknown legend entry is shown only if at least one day had no data.
        ravLabelRATShareUnknown.setVisibility(showRatNotAvailable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showConnectivity(ConnectivityShare stats) {
        // A percentage of zero or less shows "---" with an empty bar. For example, 42.6 sets the
        // progress to 43 and passes the fraction 0.426 to the percent formatter.
        double offloadingPercent = stats.getOwnPercent();
        String offloadingMy = "---";
        int offloadingMyValue = 0;
        if (offloadingPercent > 0) {
            offloadingMyValue = (int) Math.round(offloadingPercent);
            offloadingMy = this.percentFormat.format(offloadingPercent / 100.0);
        }
        progressConnectivityMy.setProgress(offloadingMyValue);
        textConnectivityMy.setText(offloadingMy);

        double offloadingPercentNetwork = stats.getOthersRatio();
        int offloadingNetworkValue = 0;
        String offloadingNetwork = "---";
        if (offloadingPercentNetwork > 0) {
            offloadingPercentNetwork = 100.0 - offloadingPercentNetwork * 100.0;
            offloadingNetworkValue = (int) Math.round(offloadingPercentNetwork);
            offloadingNetwork = this.percentFormat.format(offloadingPercentNetwork / 100.0);
        }
        progressConnectivityOthers.setProgress(offloadingNetworkValue);
        textConnectivityOthers.setText(offloadingNetwork);
    }

    @Override
    public void setScanningEnabled(boolean enabled) {
        // Without a running monitoring service, nothing is registered or cancelled.
        final MonitoringService dataService = MonitoringService.getInstance();
        if (dataService == null) return;

        //stop scanning
        if (!enabled) {
            dataService.removeScanListener();
            handler.removeMessages(MESSAGE_ID_SCAN);
            wifiManager.cancelScan();
            return;
        }

        // The listener is registered before startScan, so the first result is received.
        dataService.addScanListener(scanListener);

        startScan();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves any other message to the Handler's own handling.
        if (msg.what != MESSAGE_ID_SCAN) return false;

        // Pending messages are removed before startScan posts a new one, so at most one rescan is
        // queued at a time.
        handler.removeMessages(MESSAGE_ID_SCAN);
        startScan();

        return false;
    }

    @Override
    public void showOffloadAverage(WifiShare offload) {

        // A NaN percentage leaves both values NaN and passes NaN to both legend views. Otherwise,
        // for example, 65 gives 65 and 35.
        double myStatistic = Double.NaN;
        double othersStatistic = Double.NaN;
        if (!Double.isNaN(offload.getPercentage())) {
            myStatistic = offload.getPercentage();
            othersStatistic = 100.0 - myStatistic;
        }

        if(this.ratWifiView != null) {
            this.ratWifiView.setNumericValue(myStatistic);
        }

        if(this.ratMobileView != null) {
            this.ratMobileView.setNumericValue(othersStatistic);
        }
    }

    protected void addLegendViews() {

        final View contentView = getView();
        // Relies on the view already existing, as it does when called from onViewCreated. Without
        // the view or the legend container, no legend views are created.
        if (contentView == null) return;

        LinearLayout ratLegend = contentView.findViewById(R.id.rat_legend);
        if(ratLegend == null) return;

        this.ratWifiView = new RatAverageView(getContext());
        this.ratWifiView.setRatColor(ContextCompat.getColor(getActivity(),ratColors[0]));
        this.ratWifiView.setRatName(getString(R.string.vodafone_monitor_wifi_rat_wifi));

        this.ratMobileView = new RatAverageView(getContext());
        this.ratMobileView.setRatColor(ContextCompat.getColor(getActivity(),ratColors[1]));
        this.ratMobileView.setRatName(getString(R.string.vodafone_monitor_wifi_rat_mobile));

        ratLegend.addView(ratWifiView);
        ratLegend.addView(ratMobileView);
    }


    //-----------------
    // Wifi Info
    //-----------------

    public void updateWifiInfo(AccessPoint apInfo, WifiInfo wifiInfo) {
        // Fills the link section from the current WifiInfo and, when known, the matching scanned
        // access point. It is called at view creation, on start and after every scan result.
        final View view = getView();
        if (view == null) return;

        // A missing WifiInfo or an invalid BSSID counts as not connected and hides the details
        // block.
        if (wifiInfo == null || !isValidBssid(wifiInfo.getBSSID())) {
            tvWifiConnection.setText(R.string.vodafone_wifi_not_connected);
            wifiInfoLayout.setVisibility(View.GONE);
        } else {
            wifiInfoLayout.setVisibility(View.VISIBLE);

            String connectionInfo = String.format(
                    getString(R.string.vodafone_wifi_connected),
                    wifiInfo.getSSID());
            if (!NetworkState.hasInternet()) {
                connectionInfo += " " + getString(R.string.vodafone_wifi_connected_no_internet_suffix);
            }
            tvWifiConnection.setText(connectionInfo);

            // Measured speeds are looked up by BSSID and shown only when both directions are
            // positive. Each value is divided by 1000 twice, so 25,000,000 becomes 25.
            SpeedStatistics.Entry iadStats = SpeedStatistics.getForBssid(wifiInfo.getBSSID());
            if (iadStats != null && iadStats.download > 0 && iadStats.upload > 0) {
                view.findViewById(R.id.wifiIADWrapper).setVisibility(View.VISIBLE);
                double downloadInMb = iadStats.download / 1000. / 1000.;
                double uploadInMb = iadStats.upload / 1000. / 1000.;
                TextView infoYourSpeedDL = view.findViewById(R.id.wifiInfoYourSpeedDL);
                infoYourSpeedDL
                        .setText(String.format(getString(R.string.vodafone_wifi_dl), speedFormat.format(downloadInMb)));
                TextView infoYourSpeedUL = view.findViewById(R.id.wifiInfoYourSpeedUL);
                infoYourSpeedUL
                        .setText(String.format(getString(R.string.vodafone_wifi_ul), speedFormat.format(uploadInMb)));
            } else {
                view.findViewById(R.id.wifiIADWrapper).setVisibility(View.GONE);
            }

            String channelInfo;
            // Without a scanned access point, the channel is shown as unknown. From API 23 the
            // channel width is added to the channel and link speed.
            if (apInfo == null) {
                channelInfo = getString(R.string.vodafone_wifi_channel_unknown);
            }
            else if (DeviceInfo.getSdkInt() >= Build.VERSION_CODES.M) {
                int channel = apInfo.getChannel();
                int channelWidth = apInfo.getChannelWidth().getMhz();
                channelInfo = getString(R.string.vodafone_wifi_channel_wide, channel, channelWidth, wifiInfo.getLinkSpeed());
            } else {
                //api < 23
                int channel = apInfo.getChannel();
                channelInfo = getString(R.string.vodafone_wifi_channel, channel, wifiInfo.getLinkSpeed());
            }
            tvWifiChannelInfo.setText(channelInfo);

            tvWifiSignalStrength.setText(String.format(
                    getString(R.string.vodafone_wifi_sigstrength),
                    wifiInfo.getRssi()));
        }
    }

    private void startScan() {
        // Any running scan is cancelled before a new one starts. The delayed message then brings
        // control back to handleMessage, which calls startScan again, forming a loop until
        // scanning is disabled.
        wifiManager.cancelScan();

        wifiManager.startScan();

        // trigger a scan every 10 seconds
        handler.sendEmptyMessageDelayed(MESSAGE_ID_SCAN, 10000L);
    }

    private void updateChannelCharts() {
        // Both bands are rebuilt from the analyzer after each scan. The statistics are still read
        // when a chart view is null; only the drawing is skipped.
        ChannelStatistics stats24 = wifiManager.getChannelStatistics(ChannelStatistics.Band.BAND_2_4_GHz);
        List<ChannelPoint> points24 = buildChannelPoints(stats24);
        if (channel24View != null)
            channel24View.setChannelData(points24, stats24.getChannelRange());

        ChannelStatistics stats5 = wifiManager.getChannelStatistics(ChannelStatistics.Band.BAND_5_0_GHz);
        List<ChannelPoint> points5 = buildChannelPoints(stats5);
        if (channel5View != null)
            channel5View.setChannelData(points5, stats5.getChannelRange());
    }

    private void updateStatusMessage() {
        // Later checks override earlier ones, so the priority is Wi-Fi disabled, then scanning
        // unavailable, then location off, then the default not-found text. In simulated mode the
        // two Wi-Fi checks are skipped.
        int status = R.string.vodafone_wifi_not_found;
        Context ctx = getContext();
        if(LocationHelper.getLocationMode(ctx) == LocationHelper.Mode.OFF)
            status = R.string.vodafone_location_services_disabled;

        if(!LocationHelper.isWifiScanAvailable(ctx) && !WifiAnalyzer.isSimulated()) {
            status = R.string.vodafone_wifi_scan_disabled;
        }

        if(!wifiManager.isWifiEnabled() && !WifiAnalyzer.isSimulated()) {
            status = R.string.vodafone_wifi_disabled;
        }

        if (channel24View != null)
            channel24View.setEmptyMessage(status);

        if (channel5View != null) {
            int status5 = status;
            // On a device without 5 GHz support, the 5 GHz chart shows the not-supported text
            // instead of the shared status.
            if (!wifiManager.is5GhzSupported()) {
                status5 = R.string.vodafone_wifi_not_supported;
            }
            channel5View.setEmptyMessage(status5);
        }
    }

    private List<ChannelPoint> buildChannelPoints(ChannelStatistics stats) {
        // Signal levels and link rates are taken relative to the connected SSID. If both maps are
        // empty, the chart gets an empty list.
        String ssid = wifiManager.getConnectedSsid();
        TreeMap<Integer, Double> signalMagnitudes = stats.getSignalLevels(ssid);
        TreeMap<Integer, Double> linkRates = stats.getLinkRates(ssid);
        List<ChannelPoint> points = new ArrayList<>();
        if (signalMagnitudes.size() == 0 && linkRates.size() == 0) {
            return points;
        }

        AccessPoint connectedAP = stats.getAccessPoint(ssid);

        // populate points for all channels, even if there is no signal measured
        int minChannel = stats.getChannelRange().getFirstChannel();
        int maxChannel = stats.getChannelRange().getLastChannel();
        for (int channel = minChannel; channel <= maxChannel; channel++) {
            int positionIndex = channel - minChannel;

            double magnitude = signalMagnitudes.containsKey(channel) ? signalMagnitudes.get(channel) : 0;
            double linkRate = 0;
            boolean connectedAt = false;
            // The link rate is used only when a connected access point exists and has a rate on
            // this channel. The point is marked connected only at that access point's own channel.
            if (connectedAP != null && linkRates.containsKey(channel)) {
                linkRate = linkRates.get(channel);
                connectedAt = connectedAP.getChannel() == channel;
            }
            ChannelPoint point = new ChannelPoint(magnitude, linkRate, positionIndex, connectedAt);
            points.add(point);
        }
        return points;
    }

    private static boolean isValidBssid(String bssid) {
        // Returns false for null, for empty and for the fixed address compared below;
        // updateWifiInfo treats each of these as no connection.
        if (bssid == null) return false;

        if (bssid.isEmpty() || bssid.equalsIgnoreCase("00:00:00:00:00:00")) return false;

        return true;
    }

}
