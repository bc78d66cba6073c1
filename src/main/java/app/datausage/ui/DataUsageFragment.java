/*
 * Dashboard fragment that shows data-volume and call-duration charts, the current connection,
 * coverage per day, per-technology (RAT) shares and averages, and connectivity percentages. It
 * also shows the top-apps list inherited from the base class. It creates its own presenter,
 * attaches it in onStart and detaches it in onStop. The view bindings exist only between
 * onCreateView and onDestroyView, so show* methods that read them rely on the view being present.
 * onViewCreated builds the RAT views and click handlers once getView() is available.
 */
package app.datausage.ui;

import app.qos.ServiceStateSnapshot;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.data.NetworkInfoProvider;
import app.data.ProviderHolder;
import app.res.ColorIds;
import app.res.StringResources;
import app.res.ViewIds;
import app.stats.CallDuration;
import app.stats.DataUsage;
import app.stats.DoublePair;
import app.stats.NetworkCoverage;
import app.support.Average;
import app.support.DialogHelper;
import app.support.UsageAccessSettings;
import app.support.UsageFormatter;
import app.ui.binding.DualProgressBinding;
import app.ui.binding.NetworkCoverageBinding;
import app.ui.binding.NetworkDashboardBinding;
import app.ui.binding.RatChartBinding;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import com.ixvoza.gui.NetworkCoverageView;
import com.ixvoza.gui.NetworkHeader;
import com.ixvoza.gui.RatAverageView;
import com.ixvoza.linespeed.NetworkSpeeds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

// Fragment zur Anzeige von Netzwerk- und Verbindungsdaten
public class DataUsageFragment extends BaseUsageFragment implements DataUsageView {
    // Binding für das Layout des Fragments
    private NetworkDashboardBinding binding;
    /**
     * Sub-bindings bound on the same root as binding; all four are cleared in onDestroyView.
     */
    private NetworkCoverageBinding networkBinding;
    private DualProgressBinding connectivityBinding;
    private RatChartBinding ratChartBinding;

    // Views für die RAT-Info
    private RatAverageView rat3GView;
    /**
     * Created in addRatViews; they stay null if the layout has no RAT container.
     */
    private RatAverageView rat2GView;
    private RatAverageView rat4GView;
    private RatAverageView rat5GView;

    // Presenter für das Fragment
    private FragmentPresenter presenter;

    // Öffnet die Einstellungen für den Nutzungszugriff
    private void openUsageSettings(View it) {
        UsageAccessSettings.open(this.getActivity());
    }

    // Zeigt einen Infodialog an
    private void openDataPlanInfo(View it) {
        DialogHelper.showMessageDialog(this.getContext(), StringResources.ratInfoTitle, StringResources.ratInfoText);
    }

    // Rundet auf ein Vielfaches von 10 ab, eine Stufe tiefer, mindestens 0
    static float floorToStep(float value) {
        // Floors to the tens, drops one more step of 10 and clamps at 0: 37 gives 20, 100 gives 90
        // and 5 gives 0.
        return Math.max((float) ((Math.floor(value / 10.0D) - 1.0D) * 10.0D), 0.0F);
    }

    private void initEmptyState() {
    }

    // Verknüpft den Info-Hinweis mit den Einstellungen für den Nutzungszugriff
    private void bindInfoLinks(View rootView) {
        // The info block is optional; without it no links are bound.
        View infoView = rootView.findViewById(ViewIds.usageAccessInfo);
        if (infoView == null){
            return;
        }

        TextView infoText = infoView.findViewById(ViewIds.usageAccessInfoText);
        // The link text is wrapped in <b>, inserted into the format string and parsed as HTML, so
        // it shows in bold inside the sentence.
        CharSequence text = Html.fromHtml(String.format(this.getString(StringResources.usageAccessInfoFormat), "<b>" + this.getString(StringResources.usageAccessInfoLink) + "</b>"));

        infoText.setText(text);

        DataUsageFragment fragment = this;
        // One listener serves both the text and the button, and each opens the usage access
        // settings.
        View.OnClickListener listener = it -> fragment.openUsageSettings(it);

        infoText.setOnClickListener(listener);
        infoView.findViewById(ViewIds.usageAccessInfoButton).setOnClickListener(listener);
    }

    // Initialisiert die Ansicht und Layouts
    private void setupViews(View view) {
        // addRatViews reads getView(), which is set only after onCreateView returns, so this runs
        // from onViewCreated.
        addRatViews();
        initEmptyState();
        bindInfoLinks(view);
        DataUsageFragment fragment = this;
        // Clicking the RAT chart header opens the info dialog.
        ratChartBinding.header.setOnClickListener(event -> fragment.openDataPlanInfo(event));
    }

    // Bindet einen RAT-Durchschnittswert an die Ansicht oder blendet sie aus
    private static void bindRatValue(RatAverageView view, Map map, NetworkSpeeds.NetworkType networkType) {
        // Expects Integer values keyed by network type; a missing type hides its view instead of
        // leaving a stale number.
        if (map.containsKey(networkType)) {
            view.setNumericValue(((Integer) map.get(networkType)).intValue());
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    // Zeigt den Durchschnitt der RAT-Quoten an
    @Override
    public void showRatShareAverages(RatShareAverages ratAverage) {
        // Needs the four RAT views that addRatViews created.
        Map averages = ratAverage.getAverages();
        DataUsageFragment.bindRatValue(this.rat2GView, averages, NetworkSpeeds.NetworkType.MOBILE_2G);
        DataUsageFragment.bindRatValue(this.rat3GView, averages, NetworkSpeeds.NetworkType.MOBILE_3G);
        DataUsageFragment.bindRatValue(this.rat4GView, averages, NetworkSpeeds.NetworkType.MOBILE_4G);
        DataUsageFragment.bindRatValue(this.rat5GView, averages, NetworkSpeeds.NetworkType.MOBILE_5G);
    }

    // Zeigt die Top-Apps an
    @Override
    public void showTopApps(Map topApps) {
        super.showAppList(topApps, StringResources.topAppsTitle);
    }

    // Setzt den Ladezustand
    @Override
    public void setLoading(boolean isLoading) {
        // isLoading = true -> keine Zugriffsrechte, Berechtigungsabfrage anzeigen
        // isLoading = false -> Ladeanzeige ausblenden, Inhalt anzeigen
        if (isLoading) {
            super.showPermissionPrompt();
        } else {
            super.showNoDataState();
        }
    }

    // Zeigt die Datenverbindung an
    @Override
    public void showDataConnectivity(DoublePair pair) {
        String downloadText;
        String uploadText;

        // The first value arrives as a percentage: 45.6 sets the bar to 46 and the text to
        // "45.6%". Zero or less shows "---" with an empty bar.
        double data = pair.getFirst();

        int downloadNum = 0;
        if (data > 0.0D) {
            downloadNum = (int) Math.round(data);
            downloadText = this.percentFormat.format(data / 100.0D);
        } else {
            downloadText = "---";
        }

        connectivityBinding.downloadBar.setProgress(downloadNum);
        connectivityBinding.downloadText.setText(downloadText);

        int uploadProgress = 0;
        uploadText = "---";
        data = pair.getSecond();
        if (data > 0.0D) {
            // Computed as 100 minus the value times 100: 0.25 gives 75, so the bar is 75 and the
            // text "75.0%". Zero or less keeps "---" and an empty bar.
            double uploadShare = 100.0D - data * 100.0D;
            uploadProgress = (int) Math.round(uploadShare);
            uploadText = percentFormat.format(uploadShare / 100.0D);
        }

        connectivityBinding.uploadBar.setProgress(uploadProgress);
        connectivityBinding.uploadText.setText(uploadText);
    }

    // Fügt die RAT-Anzeigen hinzu
    protected void addRatViews() {
        // Does nothing until the view exists and contains the RAT container.
        View rootView = this.getView();
        if (rootView != null){
            LinearLayout ratContainer = rootView.findViewById(ViewIds.ratAverageContainer);
            if (ratContainer != null) {
                (this.rat2GView = new RatAverageView(this.getContext())).setRatColor(ContextCompat.getColor(this.getActivity(), ColorIds.rat2g));
                this.rat2GView.setRatName(this.getString(StringResources.rat2gName));
                this.rat2GView.setVisibility(View.GONE);
                (this.rat3GView = new RatAverageView(this.getContext())).setRatColor(ContextCompat.getColor(this.getActivity(), ColorIds.rat3g));
                this.rat3GView.setRatName(this.getString(StringResources.rat3gName));
                this.rat3GView.setVisibility(View.GONE);
                (this.rat4GView = new RatAverageView(this.getContext())).setRatColor(ContextCompat.getColor(this.getActivity(), ColorIds.rat4g));
                this.rat4GView.setRatName(this.getString(StringResources.rat4gName));
                (this.rat5GView = new RatAverageView(this.getContext())).setRatColor(ContextCompat.getColor(this.getActivity(), ColorIds.rat5g));
                this.rat5GView.setRatName(this.getString(StringResources.rat5gName));
                this.rat5GView.setVisibility(View.GONE);
                // Added in reverse, so the container lists 5G first and 2G last.
                ratContainer.addView(rat5GView);
                ratContainer.addView(rat4GView);
                ratContainer.addView(rat3GView);
                ratContainer.addView(rat2GView);
            }
        }
    }

    // Zeigt die Anrufdauer an
    @Override
    public void showNetworkInfo(CallDuration callDuration) {
        View rootView = this.getView();
        if (rootView != null) {
            String todayCallDur = UsageFormatter.formatCallDuration(callDuration.getToday());
            // This header is cast below to NetworkHeader, and its text becomes the title followed
            // by today's formatted duration.
            View header = rootView.findViewById(ViewIds.callDurationHeader);

            ((NetworkHeader)header).setText(this.getString(StringResources.callDurationTitle) + " " + todayCallDur);

            // The chart receives the last 30 days as converted by UsageFormatter.
            this.binding.callChart.updateData(UsageFormatter.toCallChartValues(callDuration.getLast30Days()));
        }
    }

    // Zeigt den Verbindungszustand an
    @Override
    public void showConnectionState(NetworkInfoProvider.NetworkInformation connectionInfo) {
        // Without signal, the value line says airplane mode or no signal, and caption and title
        // are cleared so old texts do not remain.
        if (connectionInfo.isNoSignal()) {
            TextView valueText = binding.valueText;

            if (connectionInfo.isAirplaneMode()) {
                valueText.setText(getString(StringResources.airplaneMode));
            } else {
                valueText.setText(getString(StringResources.noSignal));
            }

            binding.captionText.setText("");
            binding.titleText.setText("");
        } else {
            TextView text = binding.valueText;
            CharSequence operator = connectionInfo.getOperator();
            text.setText(operator);

            // The caption shows the NR state text for CONNECTED or DISCONNECTED and the access
            // technology otherwise; operator is reused as scratch for the caption and title texts.
            ServiceStateSnapshot.NrState nrStatus = connectionInfo.getNrStatus();
            ServiceStateSnapshot.NrState connected = ServiceStateSnapshot.NrState.CONNECTED;
            if (nrStatus == connected || nrStatus == ServiceStateSnapshot.NrState.DISCONNECTED) {
                operator = getString(nrStatus == connected ? StringResources.nrConnected : StringResources.nrDisconnected);
            } else {
                operator = connectionInfo.getTechnology();
            }

            binding.captionText.setText(String.format("\u2022 %s", operator));
            // -1 marks an unknown strength, which shows a fixed text instead of the formatted dBm
            // value.
            if (connectionInfo.getSignalStrengthDBm() != -1) {
                operator = String.format(getString(StringResources.signalStrengthFormat), connectionInfo.getSignalStrengthDBm());
            } else {
                operator = getString(StringResources.signalStrengthUnknown);
            }

            binding.titleText.setText(operator);
        }

    }

    // Erstellt den Presenter
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so it outlives view recreation between onDestroyView
        // and onCreateView.
        this.presenter = new FragmentPresenterImpl(ProviderHolder.getProvider());
    }

    // Erzeugt die Ansicht des Fragments
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = NetworkDashboardBinding.inflate(inflater, container, false);
        ScrollView root = binding.getRoot();

        // The three sub-bindings look up their views inside the same inflated root.
        this.connectivityBinding = DualProgressBinding.bind(root);
        this.ratChartBinding = RatChartBinding.bind(root);
        this.networkBinding = NetworkCoverageBinding.bind(root);

        return root;
    }

    // Aufräumen, wenn die Ansicht zerstört wird
    @Override
    public void onDestroyView() {
        // Dropping the bindings lets the destroyed view hierarchy go while the fragment instance
        // lives on.
        this.binding = null;
        this.connectivityBinding = null;
        this.ratChartBinding = null;
        this.networkBinding = null;
        super.onDestroyView();
    }

    // Bindet den Presenter beim Start an
    @Override
    public void onStart() {
        super.onStart();
        // Attaching here and detaching in onStop limits presenter updates to the started state.
        this.presenter.attach(this);
    }

    // Stoppt das Fragment
    @Override
    public void onStop() {
        super.onStop();
        this.presenter.detach();
    }

    // Initialisiert die Ansicht, nachdem sie erstellt wurde
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupViews(view);
    }

    // Zeigt die Datennutzung an
    @Override
    public void showDataUsage(DataUsage dataUsage) {
        View rootView = this.getView();
        if (rootView != null) {
            // Today's volume is read as a long and formatted by UsageFormatter for the header
            // title.
            String data = UsageFormatter.formatDataVolume(dataUsage.getToday().longValue());
            View header = rootView.findViewById(ViewIds.dataUsageHeader);

            ((NetworkHeader) header).setText(this.getString(StringResources.dataUsageTitle) + " " + data);
            this.binding.dataChart.updateData(UsageFormatter.toDataChartValues(dataUsage.getLast30Days()));
        }

    }

    // Zeigt die Netzabdeckung an
    @Override
    public void showNetworkCoverage(NetworkCoverage coverage) {
        // Iterates in the map's order, adding one bar and one weekday label per day key.
        Map coveragePerDay = coverage.getCoveragePerDay();
        Average average = new Average();
        List labels = new ArrayList();
        List entries = new ArrayList();
        boolean isMissingData = false;
        int index = 0;
        float minValue = 100.0F;

        for (Map.Entry entry : (Set<Map.Entry>) coveragePerDay.entrySet()) {
            Long dayTime = (Long) entry.getKey();

            Double value = (Double) entry.getValue();
            labels.add(formatDay(dayTime));

            float last = 0.0F;
            float remaining;
            // Values above -1 count as measured; anything else, null included, sets isMissingData.
            // Only positive values lower minValue, but zero still goes into the average.
            if (value != null && value > -1.0D) {
                last = value.floatValue();
                if (last > 0.0F) {
                    minValue = Math.min(minValue, last);
                }

                average.add(last);
                remaining = 0.0F;
            } else {
                isMissingData = true;
                remaining = 100.0F;
            }

            // Stacked entry: the first segment is the measured value, and the second is 100 for a
            // missing day and 0 otherwise.
            entries.add(new BarEntry(new float[]{last, remaining}, index++));
        }

        BarDataSet coverageData = new BarDataSet(entries, "Coverage");
        BarData chartData = new BarData(labels, coverageData);

        NetworkCoverageView coverageView = this.networkBinding.coverageView;
        coverageView.setData(chartData);
        // Example: days 70, missing and 90 give bars [70,0], [0,100] and [90,0], and minValue 70
        // yields an axis minimum of 60 and the label "60%". With no positive value, minValue stays
        // 100 and the minimum is 90.
        coverageView.setMinValue(floorToStep(minValue));
        coverageView.setMinLabel(String.format(Locale.GERMAN, "%.0f%%", floorToStep(minValue)));
        coverageView.setMaxLabel("100%");

        CharSequence _signalStr;
        // A NaN average shows "---".
        if (!Double.isNaN(average.getAverage())) {
            _signalStr = this.percentFormat.format(average.getAverage() / 100.0D);
        } else {
            _signalStr = "---";
        }

        this.networkBinding.signalText.setText(_signalStr);

        double feedbackCoverage = coverage.getFeedbackCoverage();
        CharSequence _qualityStr = "---";
        if (feedbackCoverage > 0.0D) {
            // The coverage value reaches the percent format unchanged, as a fraction: 0.8 shows
            // "80.0%", and zero or less shows "---".
            _qualityStr = this.percentFormat.format(feedbackCoverage * 100.0D / 100.0D);
        }

        this.networkBinding.qualityText.setText(_qualityStr);

        // Hinweis bei Tagen ohne Messwerte
        this.networkBinding.averageView.setVisibility(isMissingData ? View.VISIBLE : View.GONE);
    }

    // Zeigt das Diagramm der Funknetztechnologien an
    @Override
    public void showRatChart(RatChartState chartState) {
        List xValues = new ArrayList();
        List entries = new ArrayList();

        int index = 0;

        // Each element is cast to RatChartEntry; labels and entries stay parallel because both
        // follow the running index.
        for (Object item : (Iterable<?>) chartState.getDailyRatShares()) {
            RatChartEntry ratEntry = (RatChartEntry) item;
            xValues.add(ratEntry.getLabel());

            float[] values;
            // The segment order within each stacked bar is fixed here: 2G, 3G, 4G, 5G, WiFi,
            // unknown.
            values = new float[]{ratEntry.getShare2G(), ratEntry.getShare3G(), ratEntry.getShare4G(), ratEntry.getShare5G(), ratEntry.getShareWifi(), ratEntry.getShareUnknown()};

            int xIndex = index++;

            entries.add(new BarEntry(values, xIndex));
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        BarData barData = new BarData(xValues, dataSet);

        this.ratChartBinding.chartView.setData(barData);
        // Each hint shows only when its flag in the chart state is set.
        this.ratChartBinding.secondaryAverage.setVisibility(chartState.getWifiOnlyDays() ? View.VISIBLE : View.GONE);
        this.ratChartBinding.primaryAverage.setVisibility(chartState.getUnknownDays() ? View.VISIBLE : View.GONE);
    }
}
