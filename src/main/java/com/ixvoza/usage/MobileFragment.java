/*
 * Fills the mobile usage screen from a MobilePresenter. The presenter is built in onCreate,
 * receives this fragment as its MobileView in onStart and is detached in onStop. Each on...Loaded
 * callback turns one data object into text, progress bars, legend entries or chart data. Views are
 * bound, and the technology legend and disclaimer are set up, in onViewCreated, before the
 * presenter is attached. Connectivity and coverage appear as percentages, with "---" when a value
 * is not positive or its average is NaN.
 */
package com.ixvoza.usage;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appseleration.speedtest.R;
import com.ixvoza.gui.CallBarChartView;
import com.ixvoza.gui.DataBarChartView;
import com.ixvoza.gui.NetworkCoverageView;
import com.ixvoza.gui.NetworkHeader;
import com.ixvoza.gui.RatAverageView;
import com.ixvoza.linespeed.NetworkSpeeds;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import mobilemonitor.MobilePresenter;
import mobilemonitor.MobilePresenterImpl;
import mobilemonitor.MobileView;
import mobilemonitor.NetworkSpeedsData;
import mobilemonitor.RatShareData;
import mobilemonitor.RatShareEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import monitorutil.CoverageStats;
import monitorutil.DisclaimerDialogs;
import monitorutil.InfoDialogs;
import monitorutil.UsageFormatter;

import locator.ServiceLocator;

import usagemodel.CallUsage;
import usagemodel.ConnectivityData;
import usagemodel.CoverageData;
import usagemodel.DataUsage;

public class MobileFragment extends UsageFragment implements MobileView {

    @BindView(R.id.textConnectivityMy)
    TextView textConnectivityMy;
    @BindView(R.id.textConnectivityOthers)
    TextView textConnectivityOthers;
    @BindView(R.id.progressConnectivityMy)
    ProgressBar progressConnectivityMy;
    @BindView(R.id.progressConnectivityOthers)
    ProgressBar progressConnectivityOthers;
    @BindView(R.id.myvf_coverage_chart_view)
    NetworkCoverageView coverageChart;
    @BindView(R.id.tvCoverageMy)
    TextView tvCoverageMy;
    @BindView(R.id.tvCoverageRegion)
    TextView tvCoverageRegion;
    @BindView(R.id.ravLabelRATShareWifiOnly)
    RatAverageView ravLabelRATShareWifiOnly;
    @BindView(R.id.ravLabelRATShareUnknown)
    RatAverageView ravLabelRATShareUnknown;
    @BindView(R.id.ravLabelCoverageUnknown)
    RatAverageView ravLabelCoverageUnknown;
    /**
     * These legend entries are built in code by addRatLegend, not bound from the layout, and
     * onSpeedsLoaded shows or hides them.
     */
    private RatAverageView rat2gView;
    private RatAverageView rat3gView;
    private RatAverageView rat4gView;
    private RatAverageView rat5gView;
    /**
     * Created once per fragment instance; onStart attaches it and onStop detaches it.
     */
    private MobilePresenter presenter;

    /**
     * Called from onViewCreated after binding, with the freshly created root view.
     */
    private void initViews(View root) {
        addRatLegend();
        setupCharts();
        setupDisclaimer(root);
    }

    /**
     * A technology shows its value only when the map contains its key; a missing key hides its
     * entry.
     */
    private static void showRatValue(RatAverageView ratView, Map<NetworkSpeeds.Technology,
            Integer> speeds, NetworkSpeeds.Technology technology) {
        if (speeds.containsKey(technology)) {
            ratView.setNumericValue(speeds.get(technology));
            ratView.setVisibility(View.VISIBLE);
        } else {
            ratView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAccessChanged(boolean isGranted) {
        if (isGranted) {
            super.showPermissionWarning();
        } else {
            super.showUsageSection();
        }
    }
    @Override
    public void onCallUsageLoaded(CallUsage data) {
        // Returns once the view is gone, because the header and the chart are looked up from it.
        View root = getView();
        if (root == null) {
            return;
        }
        String total = UsageFormatter.formatDuration(data.getTotal());
        NetworkHeader nh = root.findViewById(R.id.nh_calls);

        // The header reads as the calls title followed by the formatted total duration.
        nh.setText(getString(R.string.vodafone_monitor_calls_title) + " " + total);
        ((CallBarChartView) root.findViewById(R.id.callChartView)).setValues(UsageFormatter.toCallBars(data.getSeries()));
    }
    @Override
    public void onConnectivityLoaded(ConnectivityData data) {
        // Own connectivity arrives as a percentage. For example, 87.4 gives progress 87 and the
        // text formatted from 0.874, while zero or less leaves progress 0 and "---".
        double myConnectivity = data.getMyConnectivity();
        String myConnectivityString = "---";
        int myConnectivityProgress = 0;
        if (myConnectivity > 0) {
            myConnectivityProgress = (int) Math.round(myConnectivity);
            myConnectivityString = percentFormat.format((myConnectivity / 100.0));
        }
        progressConnectivityMy.setProgress(myConnectivityProgress);
        textConnectivityMy.setText(myConnectivityString);

        double othersConnectivity = data.getOthersConnectivity();
        String othersConnectivityString = "---";
        int othersConnectivityProgress = 0;
        if (othersConnectivity > 0) {
            // the value is a disconnect rate; the connected share is its complement
            double othersDisconnect = othersConnectivity * 100;
            // For example, a rate of 0.03 becomes 3, so the connected share is 97, which gives
            // progress 97 and the text formatted from 0.97.
            double othersConnect = 100 - othersDisconnect;
            othersConnectivityProgress = (int) Math.round(othersConnect);
            othersConnectivityString = percentFormat.format((othersConnect / 100.0));
        }
        progressConnectivityOthers.setProgress(othersConnectivityProgress);
        textConnectivityOthers.setText(othersConnectivityString);
    }
    @Override
    public void onCoverageLoaded(CoverageData data) {
        // Bars follow the map's own iteration order, and each bar stacks the known coverage on top
        // of an unknown part.
        Map<Long, Double> coverages = data.getCoverage();
        CoverageStats stats = new CoverageStats();

        List<String> labels = new ArrayList<>();
        List<BarEntry> entries = new ArrayList<>();
        // Starts at 100, so when no positive value arrives the axis minimum is lowerBound(100),
        // which is 90.
        float minCoverage = 100;
        boolean hasUnknowns = false;
        int i = 0;
        for (Map.Entry<Long, Double> coverageEntry : coverages.entrySet()) {
            Long time = coverageEntry.getKey();
            Double valueObj = coverageEntry.getValue();
            float value;
            float unknowns;

            String label = formatWeekday(time);
            // A null value, NaN, or anything at or below -1 counts as unknown: the bar becomes a
            // full stack of 100 unknown and the unknown legend entry is shown. Known values feed
            // the average, including 0, but only positive values can lower minCoverage.
            if (valueObj == null || !(valueObj > -1)) {
                value = 0;
                unknowns = 100;
                hasUnknowns = true;
            } else {
                value = valueObj.floatValue();
                if (value > 0) {
                    minCoverage = Math.min(minCoverage, value);
                }
                stats.add(value);
                unknowns = 0;
            }

            labels.add(label);
            entries.add(new BarEntry(
                    new float[]{
                            value,
                            unknowns,
                    }, i
            ));
            i++;
        }

        BarDataSet dataSet = new BarDataSet(entries, "Coverage");
        BarData barData = new BarData(labels, dataSet);
        coverageChart.setData(barData);
        // The axis starts one step of ten below the lowest positive coverage, so 73 gives 60. The
        // minimum label prints that same number with no decimals and a percent sign.
        coverageChart.setMinValue(lowerBound(minCoverage));

        coverageChart.setMinLabel(String.format(Locale.GERMAN, "%.0f%%", lowerBound(minCoverage)));
        coverageChart.setMaxLabel("100%");

        // The average is a percentage and is passed to the formatter as a fraction; a NaN average
        // shows "---".
        String myCoverageFormatted = !Double.isNaN(stats.getAverage()) ? percentFormat.format((stats.getAverage() / 100.0)) : "---";
        tvCoverageMy.setText(myCoverageFormatted);

        double regioncoverage = data.getRegionCoverage();
        // Region coverage arrives as a fraction; multiplying by 100 and then dividing by 100
        // leaves it unchanged, and a non-positive value shows "---".
        String regionCoverageFormatted = regioncoverage > 0 ? percentFormat.format(((regioncoverage * 100) / 100.0)) : "---";
        tvCoverageRegion.setText(regionCoverageFormatted);

        ravLabelCoverageUnknown.setVisibility(hasUnknowns ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets its dependencies from ServiceLocator and is created once per fragment
        // instance, not once per view.
        presenter = new MobilePresenterImpl(ServiceLocator.get());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_monitor_mobile, container, false);
    }
    @Override
    public void onDataUsageLoaded(DataUsage data) {
        View root = getView();
        if (root == null) {
            return;
        }

        String total = UsageFormatter.formatTotal(data.getTotal());
        NetworkHeader nh = root.findViewById(R.id.nh_data_mobile);

        nh.setText(getString(R.string.vodafone_monitor_data_mobile_title) + " " + total);
        ((DataBarChartView) root.findViewById(R.id.dataChartViewMobile)).setValues(UsageFormatter.toDataBars(data.getSeries()));
    }
    @Override
    public void onRatShareLoaded(RatShareData data) {
        // Builds one stacked bar per entry, labelled with the entry name and placed at its index.
        // The stack order puts value6 before value5. The wifi-only and unknown legend entries
        // follow the data's flags.
        List<String> labels = new ArrayList<>();
        List<BarEntry> entries = new ArrayList<>();
        int i = 0;
        for (RatShareEntry entry : data.getEntries()) {
            labels.add(entry.getName());
            entries.add(new BarEntry(new float[]{
                    entry.getValue1(),
                    entry.getValue2(),
                    entry.getValue3(),
                    entry.getValue4(),
                    entry.getValue6(),
                    entry.getValue5(),
            }, i));
            i++;
        }
        BarDataSet dataSet = new BarDataSet(entries, "");
        BarData barData = new BarData(labels, dataSet);
        ratShareChart.setData(barData);
        ravLabelRATShareWifiOnly.setVisibility(data.hasWifiOnly() ? View.VISIBLE : View.GONE);
        ravLabelRATShareUnknown.setVisibility(data.hasUnknown() ? View.VISIBLE : View.GONE);
    }
    @Override
    public void onSpeedsLoaded(NetworkSpeedsData data) {
        // Each of the four technologies is shown or hidden on its own, according to whether the
        // map has its key.
        Map<NetworkSpeeds.Technology, Integer> speeds = data.getSpeeds();
        showRatValue(rat2gView, speeds, NetworkSpeeds.Technology.MOBILE_2G);
        showRatValue(rat3gView, speeds, NetworkSpeeds.Technology.MOBILE_3G);
        showRatValue(rat4gView, speeds, NetworkSpeeds.Technology.MOBILE_4G);
        showRatValue(rat5gView, speeds, NetworkSpeeds.Technology.MOBILE_5G);
    }
    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        presenter.detach();
    }
    @Override
    public void onSummaryLoaded(Map<String, Double> appSummary) {
        super.showTopTenApps(appSummary, R.string.vodafone_monitor_app_mobile_summary);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens before initViews and before the presenter is attached in onStart, so the
        // bound views exist when the first callback arrives.
        ButterKnife.bind(this, view);
        initViews(view);
    }

    @OnClick(R.id.monitor_mobile_info)
    void onClickOpenRatInfo() {
        // Shows the info dialog that explains mobile network technologies.
        InfoDialogs.showInfo(
                getContext(),
                R.string.vodafone_info_network_rat_title,
                R.string.vodafone_info_network_rat_summary_mobile
        );
    }

    private void onDisclaimerClicked(View v) {
        // Opens the disclaimer dialog using the host activity.
        DisclaimerDialogs.show(getActivity());
    }

    /**
     * Rounds down to the ten below the minimum, steps down ten more and never goes below 0. For
     * example, 73 gives floor(7.3) = 7, then 6, then 60; 5 gives 0 − 1 = −10, clamped to 0; and
     * 100 gives 10 − 1 = 9, then 90.
     */
    static float lowerBound(float min) {
        return Math.max((float) ((Math.floor(min / 10.0) - 1) * 10), 0);
    }

    protected void addRatLegend() {
        // Builds the four legend entries, each with its colour and name, and adds them to
        // rat_legend. It returns without building any entry when there is no view or no legend
        // container. The 2G, 3G and 5G entries start hidden, while 4G starts visible until
        // onSpeedsLoaded decides.
        View root = getView();
        if (root == null) {
            return;
        }
        LinearLayout ratLegend = root.findViewById(R.id.rat_legend);
        if (ratLegend == null) {
            return;
        }

        rat2gView = new RatAverageView(getContext());
        rat2gView.setRatColor(ContextCompat.getColor(getActivity(), R.color.rat_share_green_light));
        rat2gView.setRatName(getString(R.string.vodafone_monitor_mobile_rat_2g));
        rat2gView.setVisibility(View.GONE);

        rat3gView = new RatAverageView(getContext());
        rat3gView.setRatColor(ContextCompat.getColor(getActivity(), R.color.rat_share_green_medium));
        rat3gView.setRatName(getString(R.string.vodafone_monitor_mobile_rat_3g));
        rat3gView.setVisibility(View.GONE);

        rat4gView = new RatAverageView(getContext());
        rat4gView.setRatColor(ContextCompat.getColor(getActivity(), R.color.rat_share_green_dark));
        rat4gView.setRatName(getString(R.string.vodafone_monitor_mobile_rat_4g));

        rat5gView = new RatAverageView(getContext());
        rat5gView.setRatColor(ContextCompat.getColor(getActivity(), R.color.rat_share_green_darkest));
        rat5gView.setRatName(getString(R.string.vodafone_monitor_mobile_rat_5g));
        rat5gView.setVisibility(View.GONE);
    
        // add from most to least technology capable.
        ratLegend.addView(rat5gView);
        ratLegend.addView(rat4gView);
        ratLegend.addView(rat3gView);
        ratLegend.addView(rat2gView);
    }
    private void setupCharts() {
    }
    private void setupDisclaimer(View root) {
        // Returns when the layout has no disclaimer wrapper. Otherwise the text is the disclaimer
        // string with the app name inserted in bold and parsed as HTML, and tapping either the
        // text or the info icon opens the same dialog.
        View disclaimer = root.findViewById(R.id.myvf_wrapper);

        if (disclaimer == null) {
            return;
        }
        TextView disclaimerText = disclaimer.findViewById(R.id.txt_disclaimer);
        disclaimerText.setText(Html.fromHtml(String.format(
                getString(R.string.vodafone_monitor_network_disclaimer),
                "<b>" + getString(R.string.vodafone_monitor_network_disclaimer_app) + "</b>"
        )));
        View.OnClickListener l = this::onDisclaimerClicked;
        disclaimerText.setOnClickListener(l);

        disclaimer.findViewById(R.id.info).setOnClickListener(l);
    }
}
