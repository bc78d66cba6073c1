package app.datausage.ui;

import app.data.NetworkInfoProvider;
import app.stats.CallDuration;
import app.stats.DataUsage;
import app.stats.DoublePair;
import app.stats.NetworkCoverage;
import app.stats.RatSharesDaily;
import app.usage2.IxneBexRequests;

import com.ixvoza.linespeed.NetworkSpeeds;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Presenter of the mobile data-usage dashboard: the mobile counterpart of UsagePresenterImpl. It
 * asks the provider for the connection state, mobile data, call time, mobile top apps, RAT shares
 * and coverage, and pushes each answer to the view that is attached at that moment.
 */
public final class FragmentPresenterImpl implements FragmentPresenter {
    /**
     * Days covered by the RAT shares and the coverage values.
     */
    private static final int PAST_DAYS = 7;

    private final NetworkInfoProvider repository;
    private DataUsageView view;
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EE", Locale.getDefault());

    public FragmentPresenterImpl(NetworkInfoProvider repository) {
        Intrinsics.checkNotNullParameter(repository, "repository");
        this.repository = repository;
    }

    @Override
    public void attach(DataUsageView view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Set before subscribing, so answers arriving during registration find the view.
        this.view = view;
        view.showConnectionState(this.repository.getInformation());
        this.subscribe();
    }

    @Override
    public void detach() {
        // Later answers find no view and are dropped.
        this.view = null;
    }

    private void subscribe() {
        this.repository.removeCallback(this::notifyDataUsage);
        this.repository.addSubscriber(this::notifyCallDuration);
        this.registerTopAppsListener();
        this.repository.subscribeToStatus(PAST_DAYS, true, this::notifyAverages);
        this.repository.subscribeToEvents(PAST_DAYS, false, this::notifyRatShares);
        this.registerCoverageListener();
    }

    private void notifyDataUsage(DataUsage dataUsage) {
        DataUsageView dataUsageView = this.view;
        if (dataUsageView != null) {
            dataUsageView.showDataUsage(dataUsage);
        }
    }

    private void notifyCallDuration(CallDuration callDuration) {
        DataUsageView dataUsageView = this.view;
        if (dataUsageView != null) {
            dataUsageView.showNetworkInfo(callDuration);
        }
    }

    private void registerTopAppsListener() {
        this.repository.removeCache(new NetworkInfoProvider.ServiceListener() {
            // A permission error shows the permission prompt; the app map hides it again.
            public void onService(IxneBexRequests.PermissionError reason) {
                DataUsageView dataUsageView = FragmentPresenterImpl.this.view;
                if (dataUsageView != null) {
                    dataUsageView.setLoading(true);
                }
            }

            public void onServiceMap(Map topTenApps) {
                DataUsageView dataUsageView = FragmentPresenterImpl.this.view;
                if (dataUsageView != null) {
                    dataUsageView.showTopApps(topTenApps);
                    dataUsageView.setLoading(false);
                }
            }
        });
    }

    private void registerCoverageListener() {
        this.repository.unregisterListener(PAST_DAYS, new NetworkInfoProvider.InfoListener() {
            public void onInfo(NetworkCoverage networkCoverage) {
                DataUsageView dataUsageView = FragmentPresenterImpl.this.view;
                if (dataUsageView != null) {
                    dataUsageView.showNetworkCoverage(networkCoverage);
                }
            }

            public void onInfoBatch(DoublePair dataConnectivity) {
                DataUsageView dataUsageView = FragmentPresenterImpl.this.view;
                if (dataUsageView != null) {
                    dataUsageView.showDataConnectivity(dataConnectivity);
                }
            }
        });
    }

    /**
     * Each mobile technology with a share above zero goes into the map, rounded to a whole percent.
     */
    private void notifyAverages(RatSharesDaily averages) {
        Map<NetworkSpeeds.NetworkType, Integer> map = new LinkedHashMap<>();
        putShare(map, NetworkSpeeds.NetworkType.MOBILE_2G, averages.getPercentage2G());
        putShare(map, NetworkSpeeds.NetworkType.MOBILE_3G, averages.getPercentage3G());
        putShare(map, NetworkSpeeds.NetworkType.MOBILE_4G, averages.getPercentage4G());
        putShare(map, NetworkSpeeds.NetworkType.MOBILE_5G, averages.getPercentage5G());
        DataUsageView dataUsageView = this.view;
        if (dataUsageView != null) {
            dataUsageView.showRatShareAverages(new RatShareAverages(map));
        }
    }

    private static void putShare(Map<NetworkSpeeds.NetworkType, Integer> map, NetworkSpeeds.NetworkType type, double share) {
        if (share > 0.0) {
            map.put(type, Integer.valueOf((int) Math.round(share)));
        }
    }

    /**
     * One chart entry per day, labelled with the short weekday name. A day without any share is
     * drawn as 100 unknown; a day with only Wi-Fi counts as a Wi-Fi-only day.
     */
    private void notifyRatShares(List ratShares) {
        List<RatChartEntry> entries = new ArrayList<>();
        boolean wifiOnlyDays = false;
        boolean unknownDays = false;
        for (Object item : ratShares) {
            RatSharesDaily share = (RatSharesDaily) item;
            float unknown = 0.0F;
            if (!share.hasNonZeroShare()) {
                unknownDays = true;
                unknown = 100.0F;
            } else if (share.getTotalPercentage() <= 0.0) {
                wifiOnlyDays = true;
            }
            String label = this.dayFormat.format(share.getTimestamp()).replace(".", "");
            entries.add(new RatChartEntry(label, (float) share.getPercentage2G(), (float) share.getPercentage3G(), (float) share.getPercentage4G(), (float) share.getPercentage5G(), (float) share.getPercentageWifi(), unknown));
        }
        DataUsageView dataUsageView = this.view;
        if (dataUsageView != null) {
            dataUsageView.showRatChart(new RatChartState(entries, wifiOnlyDays, unknownDays));
        }
    }
}
