/*
 * Shows the current Wi-Fi connection, per-channel signal charts for the 2.4 GHz and 5 GHz bands,
 * and daily Wi-Fi versus other network shares and data usage. A UsagePresenter, attached between
 * onStart and onStop, pushes usage and share data into the show* methods, while setActive starts
 * or stops realtime monitoring plus a scan loop that repeats every ten seconds through the
 * fragment's own Handler. Scan results reach the shared WifiScanner through the monitor callback,
 * which then refreshes the connection panel and both band charts. The view bindings exist only
 * between onCreateView and onDestroyView, so the methods that use them check for null first.
 */
package app.datausage.ui;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.data.ProviderHolder;
import app.network.ConnectionListener;
import app.res.ColorIds;
import app.res.StringResources;
import app.stats.DataUsage;
import app.stats.DoublePair;
import app.stats.RatSharesDaily;
import app.support.AndroidVersion;
import app.support.DialogHelper;
import app.support.HtmlTextBuilder;
import app.support.LocationHelper;
import app.support.UsageFormatter;
import app.ui.binding.DualProgressBinding;
import app.ui.binding.NetworkChartsScreenBinding;
import app.ui.binding.RatChartBinding;
import app.wifi.WifiInfoSnapshot;

import com.tm.monitoring.MonitorApi;
import com.ixvoza.gui.LineChartPresenter;
import com.ixvoza.gui.RatAverageView;
import com.ixvoza.gui.WifiChartEntry;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import preferences.AppPreferences;

import netinfo.NetworkUtils;

import wifi.scan.AccessPoint;
import wifi.scan.ChannelHistogram;
import wifi.scan.WifiScanner;
import wifi.scan.WifiScannerHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WifiStatusFragment extends BaseUsageFragment implements UsageView, Handler.Callback {

    /**
     * The Message.what code for the delayed restart scheduled by startScanning and handled in
     * handleMessage.
     */
    private final static int MSG_RESTART_SCAN = 0x01f5;
    /**
     * Formats coordinates with at most two fraction digits, e.g. 52.5234 becomes "52.52".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("###.##");
    /**
     * Passing this as the callback sends the scan-restart messages to handleMessage on the thread
     * that created the fragment.
     */
    private Handler handler = new Handler(this);
    private RatChartBinding chartBinding;
    private DualProgressBinding scoreBinding;
    private NetworkChartsScreenBinding binding;
    private UsagePresenter presenter;
    private final WifiScanner scanner = WifiScannerHolder.getInstance();
    private LineChartPresenter band24Chart, band5Chart;
    private RatAverageView firstRatView, secondRatView;
    /**
     * Index 0 colours the Wi-Fi segment, 1 the other-network segment and 2 the no-data segment,
     * matching the order of the stacked values built in showRatShares.
     */
    private static final int[] ratColorIds = {ColorIds.ratWifi, ColorIds.ratOther, ColorIds.ratNoData};
    /**
     * Receives realtime updates once setActive(true) registers it with MonitorApi; only the
     * scan-result event is acted on.
     */
    private ConnectionListener.ConnectionCallback monitorListener = new ConnectionListener.ConnectionCallback() {
        @Override
        public void onCellsChanged(List list) {
            // The scanner must hold the new results before the current access point and histograms
            // are read in the next two calls.
            scanner.onScanResults(list);
            showConnectionInfo(scanner.getCurrentAccessPoint(), WifiScanner.connectionInfo());
            refreshBandCharts();
        }

        @Override
        public void onCellSelected(WifiInfoSnapshot snapshot) {
        }

        @Override
        public void onCellChanged(WifiInfoSnapshot snapshot) {
        }
    };

    @Override
    public void showDataUsage(DataUsage usage) {
        // Usage can arrive after the view is destroyed, when the binding has been cleared.
        if (binding == null) {
            return;
        }

        binding.header2.setText(getString(StringResources.dataUsageLabel) + " " + UsageFormatter.formatDataVolume(usage.getToday()));
        binding.barChart.updateData(UsageFormatter.toDataChartValues(usage.getLast30Days()));
    }

    @Override
    public void showTopApps(Map map) {
        super.showAppList(map, StringResources.topAppsTitle);
    }

    @Override
    public void setLoading(boolean loading) {
        // True shows the permission prompt from the base class and false shows its no-data state.
        if (loading) {
            super.showPermissionPrompt();
        } else {
            super.showNoDataState();
        }
    }

    private static boolean isValidBssid(String str) {
        // Rejects null, empty and the all-zero address, so only a real BSSID opens the connection
        // details.
        return !(str == null || str.isEmpty() || str.equalsIgnoreCase("00:00:00:00:00:00"));
    }

    @Override
    public void setActive(boolean enabled) {
        final MonitorApi api = MonitorApi.getInstance();

        // Without a MonitorApi instance neither branch runs, so scanning is neither started nor
        // stopped.
        if (null == api) {
            return;
        }

        if (enabled) {
            api.startRealtime(monitorListener);
            startScanning();
        } else {
            api.stopRealtime();
            // Removing the pending restart ends the ten-second scan loop; otherwise handleMessage
            // would start a new scan after deactivation.
            handler.removeMessages(MSG_RESTART_SCAN);
            scanner.reset();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new UsagePresenterImpl(ProviderHolder.getProvider());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView view;
        // The three bindings all wrap the same inflated root, so they must be created and cleared
        // together.
        binding = NetworkChartsScreenBinding.inflate(inflater, container, false);
        view = binding.getRoot();
        scoreBinding = DualProgressBinding.bind(view);
        chartBinding = RatChartBinding.bind(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that late presenter or scanner callbacks find a null binding and return
        // instead of touching a destroyed view.
        binding = null;
        scoreBinding = null;
        chartBinding = null;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs after onViewCreated, so the band charts exist and receive their no-data hints.
        updateBandHints();
        showConnectionInfo(scanner.getCurrentAccessPoint(), WifiScanner.connectionInfo());
        // Attaching last means the presenter's first show* calls arrive with the view and charts
        // already in place.
        presenter.attach(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The chart presenters need the binding from onCreateView, so they are built here rather
        // than in onCreate.
        band24Chart = new LineChartPresenter(binding.primaryChart, getContext());
        band5Chart = new LineChartPresenter(binding.secondaryChart, getContext());
        initViews();
        bindClickListeners();
    }

    @Override
    public void showRatAverages(RatSharesDaily ratSharesDaily) {
        double percentageWifi, percentageOthers;

        // NaN means no share is known; both views then get NaN, otherwise the other share is the
        // rest of 100, e.g. 70 gives 30.
        if (!Double.isNaN(ratSharesDaily.getPercentageWifi())) {
            percentageWifi = ratSharesDaily.getPercentageWifi();
            percentageOthers = 100.0 - ratSharesDaily.getPercentageWifi();
        } else {
            percentageWifi = Double.NaN;
            percentageOthers = Double.NaN;
        }

        if (firstRatView != null) {
            firstRatView.setNumericValue(percentageWifi);
        }
        if (secondRatView != null) {
            secondRatView.setNumericValue(percentageOthers);
        }
    }

    @Override
    public void showDataConnectivity(DoublePair stats) {
        double value;
        int progress = 0;
        String value2 = "---";
        // download progress
        if (stats.getFirst() > 0) {
            value = stats.getFirst();
            progress = (int) Math.round(value);
            value2 = percentFormat.format(value / 100);
        }
        scoreBinding.downloadBar.setProgress(progress);
        scoreBinding.downloadText.setText(value2);

        progress = 0;
        String value4 = "---";
        // upload progress
        if (stats.getSecond() > 0) {
            // The second value is scaled by 100 and subtracted from 100, e.g. 0.25 gives 75.0, so
            // progress 75 and the percentage of 0.75.
            double value3 = 100.0 - stats.getSecond() * 100.0;
            progress = (int) Math.round(value3);
            value4 = percentFormat.format(value3 / 100);
        }
        scoreBinding.uploadBar.setProgress(progress);
        scoreBinding.uploadText.setText(value4);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_RESTART_SCAN) {
            // Clears any duplicate restart before startScanning queues the next one, keeping at
            // most one pending.
            handler.removeMessages(MSG_RESTART_SCAN);
            startScanning();
        }

        // Returning false lets the Handler also run its own handleMessage for the message.
        return false;
    }

    /**
     * Shows the help dialog.
     */
    void showHelpDialog() {
        final HtmlTextBuilder html = new HtmlTextBuilder(getContext());
        // Builds the help text as alternating plain and bold runs for five terms, then an outro
        // and a link, and renders it as HTML below.
        html.appendText(StringResources.helpIntro)
                .appendText(StringResources.helpIntroDetails).appendBold(StringResources.helpFirstTerm)
                .appendText(StringResources.helpFirstTermText).appendBold(StringResources.helpSecondTerm)
                .appendText(StringResources.helpSecondTermText).appendBold(StringResources.helpThirdTerm)
                .appendText(StringResources.helpThirdTermText).appendBold(StringResources.helpFourthTerm)
                .appendText(StringResources.helpFourthTermText).appendBold(StringResources.helpFifthTerm)
                .appendText(StringResources.helpFifthTermText).appendText(StringResources.helpOutro)
                .appendLink(StringResources.helpLink);

        final AlertDialog.Builder builder = DialogHelper.newDialogBuilder(getContext());
        builder.setTitle(getString(StringResources.helpTitle))
                .setMessage((Html.fromHtml(html.build())))
                .setPositiveButton(StringResources.dialogButton, null);
        // Called on the shown dialog so that the link in its message can be followed.
        DialogHelper.enableMessageLinks(builder.show());
    }

    void openSettingsPage() {
        DialogHelper.showMessageDialog(getContext(), StringResources.infoDialogTitle, StringResources.infoDialogMessage);
    }

    protected void setupRatViews() {
        if (binding == null) {
            return;
        }

        // Adds two new views each time it runs; it is called once per view creation from
        // initViews.
        ViewGroup rootView = chartBinding.detailsLayout;
        firstRatView = new RatAverageView(getContext());
        firstRatView.setRatColor(ContextCompat.getColor(getActivity(), ratColorIds[0]));
        firstRatView.setRatName(getString(StringResources.ratNameWifi));
        secondRatView = new RatAverageView(getContext());
        secondRatView.setRatColor(ContextCompat.getColor(getActivity(), ratColorIds[1]));
        secondRatView.setRatName(getString(StringResources.ratNameOther));
        rootView.addView(firstRatView);
        rootView.addView(secondRatView);
    }

    public void showConnectionInfo(final AccessPoint ap, WifiInfo info) {
        if (binding == null) {
            return;
        }

        // Without connection info or with an invalid BSSID, only the not-connected text is shown
        // and the detail area is hidden.
        if (null != info && isValidBssid(info.getBSSID())) {
            binding.detailLayout.setVisibility(View.VISIBLE);

            // show the ssid
            String unitsString = String.format(getString(StringResources.ssidFormat), info.getSSID());

            if (!NetworkUtils.isWifiConnected()) {
                // A suffix is appended when the info has a valid BSSID but NetworkUtils does not
                // report Wi-Fi as connected.
                unitsString += " " + getString(StringResources.ssidSuffix);
            }

            binding.unitText.setText(unitsString);

            // show last location
            AppPreferences.LocationEntry entry = AppPreferences.getStoredLocation(info.getBSSID());
            // A missing entry, or a latitude or longitude of zero, hides the location
            // row.
            if (null != entry && entry.latitude != 0 && entry.longitude != 0) {
                binding.topLayout.setVisibility(View.VISIBLE);
                // Stored coordinates are integers scaled by one million, e.g. 52520000 becomes
                // 52.52 before formatting.
                double latitude = entry.latitude / 1e6, longitude = entry.longitude / 1e6;
                binding.infoText.setText(String.format(getString(StringResources.latitudeFormat), decimalFormat.format(latitude)));
                binding.noteText.setText(String.format(getString(StringResources.longitudeFormat), decimalFormat.format(longitude)));
            } else {
                binding.topLayout.setVisibility(View.GONE);
            }

            int linkSpeed = info.getLinkSpeed();

            String connectionInfoText;

            // With no access point only a placeholder is shown; from SDK 23 the text also includes
            // the channel width in MHz, otherwise just channel and link speed.
            if (ap == null) {
                connectionInfoText = getString(StringResources.channelInfoMissing);
            } else if (AndroidVersion.getSdkVersion() >= 23) {
                connectionInfoText = getString(StringResources.channelWidthSpeedFormat, ap.getChannelNumber(), ap.getChannelWidth().getWidthMhz(), linkSpeed);
            } else {
                connectionInfoText = getString(StringResources.channelSpeedFormat, ap.getChannelNumber(), linkSpeed);
            }

            binding.valueText.setText(connectionInfoText);

            double rssi = info.getRssi();
            // The RSSI is truncated to an int for display.
            String rssiText = String.format(getString(StringResources.rssiFormat), (int) rssi);
            binding.statusText.setText(rssiText);
        } else {
            binding.unitText.setText(StringResources.wifiNotConnected);
            binding.detailLayout.setVisibility(View.GONE);
        }
    }

    private void refreshBandCharts() {
        // Both band histograms are built even if a chart presenter does not exist yet; only
        // showData is skipped.
        final ChannelHistogram histogram24ghz = scanner.histogramForBand(ChannelHistogram.Band.BAND_2_4_GHz);
        List<WifiChartEntry> entries = buildEntries(histogram24ghz);
        if (band24Chart != null) {
            band24Chart.showData(entries, histogram24ghz.getBand());
        }

        final ChannelHistogram hist5GHz = scanner.histogramForBand(ChannelHistogram.Band.BAND_5_0_GHz);
        entries = buildEntries(hist5GHz);

        if (band5Chart != null) {
            band5Chart.showData(entries, hist5GHz.getBand());
        }
    }

    private List<WifiChartEntry> buildEntries(ChannelHistogram histogram) {
        final String bssid = scanner.getBssidString();
        // Both maps are keyed by channel number and computed relative to the connected BSSID.
        TreeMap<Integer, Double> interference = histogram.getInterferenceHistogram(bssid);
        TreeMap<Integer, Double> servingPower = histogram.getHistogram(bssid);
        List<WifiChartEntry> entries = new ArrayList<>();

        // When both maps are empty an empty list is returned and no entries cover the band range.
        if (interference.size() == 0 && servingPower.size() == 0) {
            return entries;
        }

        // May be null, in which case serving power stays 0 and no channel is marked serving.
        final AccessPoint accessPoint = histogram.getAccessPoint(bssid);

        int first = histogram.getBand().getLowerBound();
        int last = histogram.getBand().getUpperBound();

        // Produces one entry per channel from the band's lower to upper bound inclusive; width is
        // the offset from the lower bound, e.g. bound 1 and channel 6 give 5.
        for (int xvalue = first, width; xvalue <= last; xvalue++) {
            width = xvalue - first;
            // Channels missing from a map count as 0.
            double interferenceValue = interference.containsKey(xvalue) ? interference.get(xvalue).doubleValue() : 0;
            double servingPowerValue = 0;
            boolean isServing = false;

            if (accessPoint != null && servingPower.containsKey(xvalue)) {
                servingPowerValue = servingPower.get(xvalue).doubleValue();
                // Only the channel equal to the access point's own channel number is flagged, even
                // if serving power exists on neighbouring channels.
                isServing = accessPoint.getChannelNumber() == xvalue;
            }

            entries.add(new WifiChartEntry(interferenceValue, servingPowerValue, width, isServing));
        }

        return entries;
    }

    private void startScanning() {
        // Resetting first drops state from the previous scan before a new one starts.
        scanner.reset();
        scanner.startScan();
        // Schedules the restart 10000 ms later, so scanning repeats about every ten seconds until
        // the message is removed.
        handler.sendEmptyMessageDelayed(MSG_RESTART_SCAN, 10000);
    }

    private void onHelpClick(View view) {
        showHelpDialog();
    }

    private void onSettingsClick(View v) {
        openSettingsPage();
    }

    private void bindClickListeners() {
        binding.header4.setOnClickListener(this::onHelpClick);
        chartBinding.header.setOnClickListener(this::onSettingsClick);
    }

    private void updateBandHints() {
        final Context context = getContext();
        // The checks run in order and each later match overrides the earlier one, so wifi disabled
        // beats power saving, which beats location off, which beats plain no data.
        int errorMessage = StringResources.bandNoData;

        if (LocationHelper.getLocationMode(context) == LocationHelper.LocationMode.OFF) {
            errorMessage = StringResources.locationModeOff;
        }

        // Power saving is shown only when network location is off and scanning is also
        // unavailable.
        if (!LocationHelper.isNetworkLocationEnabled(context) && !WifiScanner.isScanAvailable()) {
            errorMessage = StringResources.powerSavingMode;
        }

        if (!scanner.isWifiEnabled() && !WifiScanner.isScanAvailable()) {
            errorMessage = StringResources.wifiDisabled;
        }

        if (band24Chart != null) {
            band24Chart.setNoDataMessage(errorMessage);
        }

        if (band5Chart != null) {
            // An unsupported 5 GHz band overrides every other hint, and only for the 5 GHz chart.
            if (!scanner.is5GHzSupported()) {
                errorMessage = StringResources.band5GhzUnsupported;
            }

            band5Chart.setNoDataMessage(errorMessage);
        }
    }

    private void initViews() {
        setupRatViews();
        // Passes null for the access point, so the channel line shows its placeholder until scan
        // results arrive.
        showConnectionInfo(null, WifiScanner.connectionInfo());
    }

    @Override
    public void showRatShares(List<RatSharesDaily> ratSharesDaily) {
        List<String> labels = new ArrayList<>();
        List<BarEntry> chartEntries = new ArrayList<>();
        boolean has5fGap = false;

        for (int i = 0; i < ratSharesDaily.size(); i++) {
            final RatSharesDaily ratShares = ratSharesDaily.get(i);
            labels.add(formatDay(ratShares.getTimestamp()));

            float wifiShare = 0;
            float cellShare = 0;
            // A day starts as a full 100 no-data segment; only days with a non-zero share are
            // split into Wi-Fi and the rest, e.g. 62.5 gives 62.5, 37.5 and 0.
            float otherShare = 100;

            if (ratShares.hasNonZeroShare()) {
                wifiShare = (float) ratShares.getPercentageWifi();
                cellShare = 100.0F - wifiShare;
                otherShare = 0;
            } else {
                // Records that at least one day lacked data, which shows the primaryAverage view
                // below.
                has5fGap = true;
            }

            // The index i ties each stacked bar to the label at the same position.
            chartEntries.add(new BarEntry(new float[]{wifiShare, cellShare, otherShare}, i));
        }

        BarDataSet barDataSet = new BarDataSet(chartEntries, "");
        BarData barData = new BarData(labels, barDataSet);
        // Segment values are not drawn on the bars.
        barData.setDrawValues(false);

        chartBinding.chartView.setColors(ratColorIds);
        chartBinding.chartView.setData(barData);
        chartBinding.primaryAverage.setVisibility(has5fGap ? View.VISIBLE : View.GONE);
    }
}
