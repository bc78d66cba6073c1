/*
 * Builds a snapshot of the current mobile network from TelephonyAccess: its technology label, NR
 * state, signal dBm and airplane mode. It also relays usage statistics requested from the
 * IxneBexRequests singleton, reshaping each asynchronous result into the payload its listener
 * expects. Data-usage maps keyed by epoch millis are summed per calendar day by the shared
 * DailyUsageAggregator, and per-app maps get a readable name for blank app keys. Quality listeners
 * registered with MonitorApi answer with availability paired with a quality value, or with 0.0
 * when the quality request fails. Each public request starts a new asynchronous request; nothing
 * is kept between calls.
 */
package app.data;

import android.os.Build.VERSION_CODES;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.TelephonyManager;

import app.compat.ServiceRegistry;
import app.core.StringResolver;
import app.device.DeviceSettings;
import app.qos.DisplayInfoSnapshot;
import app.qos.ServiceStateSnapshot;
import app.quality.QualityRequester;
import app.quality.QualityScores;
import app.res.StringResources;
import app.stats.CallDuration;
import app.stats.DataUsage;
import app.stats.DataUsageForDay;
import app.stats.DoublePair;
import app.stats.NetworkCoverage;
import app.stats.RatSharesDaily;
import app.support.AndroidVersion;
import app.support.DateUtils;
import app.usage2.IxneBexRequests;
import app.usage2.RatShare;
import app.usage2.UsageCallbacks;

import com.tm.monitoring.DisplayInfoStore;
import com.tm.monitoring.MonitorApi;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.RoMonitor;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.Grouping;

import java.time.LocalDate;
import java.time.LocalDateTime;

import logging.Logger;

import ixnebex.IxneBexException;

import org.json.JSONObject;

import platform.api.TelephonyAccess;

import network.NetworkTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * Supplies network labels, signal data and usage statistics by forwarding requests to the
 * IxneBexRequests singleton and reshaping the results for the listeners.
 */
public final class NetworkUsageProvider implements NetworkInfoProvider {
    /**
     * Shared stateless aggregator used by the daily data-usage deliveries.
     */
    public static final DailyUsageAggregator aggregator = new DailyUsageAggregator();
    private final StringResolver resources;
    /**
     * Sums usage entries per calendar day.
     */
    public static final class DailyUsageAggregator {
        private DailyUsageAggregator() {

        }
        /**
         * Turns epoch-millis keys into LocalDateTime, groups them by calendar date and sums the
         * volumes, stamping each day's entry at the start of that day. The output keeps first-seen
         * order, which for a TreeMap input is ascending by date. Example: volumes 100 at 10:00 and
         * 50 at 18:00 on one day give a single entry of 150 at 00:00.
         */
        public final Map toDailyUsage(final TreeMap usageByDateStart) {
            final Collection usageList = new ArrayList(usageByDateStart.size());
            for (Map.Entry entry : (Set<Map.Entry>) usageByDateStart.entrySet()) {
                usageList.add(TuplesKt.to(DateUtils.epochMillisToLocalDateTime(((Number) entry.getKey()).longValue()), entry.getValue()));
            }
            // The Grouping only supplies keyOf and the iterator; the loop below does the summing
            // itself.
            Grouping grouping = (new Grouping() {

                @Override
                public Object keyOf(final Object element) {
                    return ((LocalDateTime) ((Pair) element).getFirst()).toLocalDate();
                }

                @Override
                public Iterator sourceIterator() {
                    return usageList.iterator();
                }
            });
            Map map = new LinkedHashMap();
            Iterator iterator = grouping.sourceIterator();
            while (iterator.hasNext()) {
                Object element = iterator.next();
                Object key = grouping.keyOf(element);
                Object accumulator = map.get(key);
                if (accumulator == null) {
                    map.containsKey(key);
                }
                // The cast requires numeric usage values; a value that is not a Number throws
                // ClassCastException.
                long volume = ((Number) ((Pair) element).getSecond()).longValue();
                DataUsageForDay dayVolume = (DataUsageForDay) accumulator;
                LocalDateTime firstTimestamp = ((LocalDate) key).atStartOfDay();
                // Replaces the day's entry rather than changing it, adding this volume to the
                // running sum when one exists.
                map.put(key, new DataUsageForDay(firstTimestamp, dayVolume != null ? dayVolume.getVolume() + volume : volume));
            }
            return map;
        }

    }

    private static final void deliverSimpleUsage(final NetworkUsageProvider provider, final SignalListener callback, final TreeMap treeMap) {
        // A null outgoing-call duration for today is sent as 0, alongside the 30-day map.
        Integer callDurationOutgoingToday = provider.getUsageRepository().getCallDurationOutgoingToday();
        callback.onSignal(new CallDuration(callDurationOutgoingToday != null ? callDurationOutgoingToday.intValue() : 0, treeMap));
    }

    private static final void deliverTodayUsage(final CellListener callback, final TreeMap treeMap) {
        Map dailyUsage = aggregator.toDailyUsage(treeMap);
        // Today's entry is looked up by LocalDate.now(). With no usage today, the DataUsage gets a
        // null volume but still carries the full daily map.
        DataUsageForDay todayUsage = (DataUsageForDay) dailyUsage.get(LocalDate.now());
        callback.onCell(new DataUsage(todayUsage != null ? Long.valueOf(todayUsage.getVolume()) : null, dailyUsage));
    }

    /**
     * Same reshaping as deliverTodayUsage, used for the Wi-Fi request.
     */
    private static final void deliverTodayUsageRecord(final CellListener callback, final TreeMap treeMap) {
        Map dailyUsage = aggregator.toDailyUsage(treeMap);
        DataUsageForDay todayUsage = (DataUsageForDay) dailyUsage.get(LocalDate.now());
        callback.onCell(new DataUsage(todayUsage != null ? Long.valueOf(todayUsage.getVolume()) : null, dailyUsage));
    }

    /**
     * Picks the 4G-family label from the override type in the display info held by the monitor's
     * sensor cache. Below Android R it is always "4G". On R and later, a missing manager, cache,
     * display info or override, or any unmatched type, gives the LTE label; for example, type 5
     * yields "5G+".
     */
    private final String getNetworkGenerationLabel() {
        MonitorManager current = RoMonitor.getMonitorManager();
        Integer overridingNetworkType = null;
        DisplayInfoStore displayInfoStore;
        DisplayInfoSnapshot displayInfo;
        // The assignment inside the condition reads the sensor cache once; a null manager or cache
        // leaves displayInfo null.
        if (current != null && (displayInfoStore = current.getSensorCache()) != null) {
            displayInfo = displayInfoStore.getCurrentDisplayInfo();
        } else {
            displayInfo = null;
        }
        String s4g;
        if (AndroidVersion.isSdkAtLeast(VERSION_CODES.R)) {
            if (displayInfo != null) {
                overridingNetworkType = displayInfo.getOverridingNetworkType();
            }
            // override types: 1 = LTE CA, 3/4 = NR NSA, 5 = NR advanced
            s4g = overridingNetworkType == null || overridingNetworkType.intValue() != 1 ?
                    (overridingNetworkType == null || overridingNetworkType.intValue() != 3) && (overridingNetworkType == null || overridingNetworkType.intValue() != 4) ?
                            (overridingNetworkType == null || overridingNetworkType.intValue() != 5) ? resources.getString(StringResources.labelLte) : "5G+" : resources.getString(StringResources.labelNrNsa): resources.getString(StringResources.labelLteCa);
        } else {
            s4g = "4G";
        }
        return s4g;
    }

    public NetworkUsageProvider(StringResolver resourceProvider) {
        this.resources = resourceProvider;
    }

    /**
     * Copies the averaged shares, including Wi-Fi, into a single RatSharesDaily at the timestamp
     * of the averages.
     */
    private static final void deliverAverages(final StatusListener callback, final RatShare averages) {
        callback.onStatus(new RatSharesDaily(averages.getTimestamp(), averages.getPercentage2G(), averages.getPercentage3G(), averages.getPercentage4G(), averages.getPercentage5G(), averages.getPercentageWifi()));
    }

    /**
     * Emits one RatSharesDaily per map entry, in the TreeMap's ascending key order.
     */
    private static final void deliverSharePerDay(final EventListener callback, final TreeMap sharePerDay) {
        List shares = new ArrayList();
        Iterator iterator = sharePerDay.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            long timestamp = ((Number) entry.getKey()).longValue();
            RatShare share = (RatShare)entry.getValue();
            shares.add(new RatSharesDaily(timestamp, share.getPercentage2G(), share.getPercentage3G(), share.getPercentage4G(), share.getPercentage5G(), share.getPercentageWifi()));
        }

        callback.onEvents(shares);
    }

    /**
     * Looked up on each call rather than kept in a field.
     */
    private IxneBexRequests getUsageRepository() {
        return IxneBexRequests.companion.getInstance();
    }

    @Override
    public void addCallback(final CellListener callback) {
        // Requests Wi-Fi data usage for the past 30 days, delivered as today's volume plus the
        // daily map.
        getUsageRepository().requestDataUsageWifiPast30Days((map -> deliverTodayUsageRecord(callback, map)));
    }

    @Override
    public void addSubscriber(SignalListener callback) {
        // Requests outgoing call duration for the past 30 days, paired with today's total.
        getUsageRepository().requestCallDurationOutgoingPast30Days((map -> deliverSimpleUsage(this, callback, map)));
    }

    @Override
    public NetworkInfoProvider.NetworkInformation getInformation() {
        TelephonyAccess telephony = ServiceRegistry.Companion.getSignalProvider();
        ServiceStateSnapshot.NrState serviceState = telephony.getCellSignalStrength().getNrState();
        int mobileSignalTech;
        // On Android R and later, the technology of the matching registration is preferred. When
        // no registration matches, or on older versions, the data network type is used.
        if (AndroidVersion.isSdkAtLeast(VERSION_CODES.R)) {
            List<NetworkRegistrationInfo> networkRegistrationInfoList = telephony.getCellSignalStrength().getServiceStateInternal().getNetworkRegistrationInfoList();
            // first packet-switched registration on the cellular transport
            NetworkRegistrationInfo it = null;
            for (NetworkRegistrationInfo info : networkRegistrationInfoList) {
                if (info.getDomain() == 2 && info.getTransportType() == 1) {
                    it = info;
                    break;
                }
            }
            mobileSignalTech = it != null ? it.getAccessNetworkTechnology() : telephony.getDataNetworkType();
        }
        else {
            mobileSignalTech = telephony.getDataNetworkType();
        }
        int dbm;
        // b is false below Android Q, and on Q or later it is true only when the cell info list is
        // empty; it is passed as the last NetworkInformation argument. dBm comes from the first
        // reported cell, or is -1 when there is none.
        boolean b = AndroidVersion.isSdkAtLeast(VERSION_CODES.Q);
        if (b) {
            List cellInfo = telephony.getAllCellInfo();
            b = cellInfo.isEmpty();
            if (!cellInfo.isEmpty()) {
                CellSignalStrength first = ((CellInfo) kotlin.collections.CollectionsKt.first(cellInfo)).getCellSignalStrength();
                dbm = first.getDbm();
            } else {
                dbm = -1;
            }
        } else {
            dbm = -1;
        }

        String label;
        // LTE and IWLAN are labelled from the NR state: CONNECTED and DISCONNECTED give the NR NSA
        // label, NOT_RESTRICTED gets its own label, and any other or null state falls back to the
        // display-info label.
        if (mobileSignalTech == TelephonyManager.NETWORK_TYPE_LTE || mobileSignalTech == TelephonyManager.NETWORK_TYPE_IWLAN) {
            if (serviceState != null) {
                switch (serviceState) {
                    case CONNECTED:
                    case DISCONNECTED:
                        label = this.resources.getString(StringResources.labelNrNsa);
                        break;
                    case NOT_RESTRICTED:
                        label = this.resources.getString(StringResources.labelNrNotRestricted);
                        break;
                    default:
                        label = getNetworkGenerationLabel();
                        break;
                }
            } else {
                label = getNetworkGenerationLabel();
            }
        }
        else {
            // A standalone NR data type gets the NR label. Other types map through their
            // generation class, with a single space when the class is unknown.
            if (mobileSignalTech == TelephonyManager.NETWORK_TYPE_NR) {
                label = this.resources.getString(StringResources.labelNr);
            }
            else {
                NetworkTypes.NetworkType network_2g4g5g= NetworkTypes.fromAccessTechnology(mobileSignalTech);
                if (network_2g4g5g==null)
                    label = " ";
                else {
                    switch (network_2g4g5g) {
                        case CLASS_2G:
                            label = "2G";
                            break;
                        case CLASS_3G:
                            label = "3G";
                            break;
                        case CLASS_4G:
                            label = "4G";
                            break;
                        case CLASS_5G:
                            label = "5G";
                            break;
                        default:
                            label = " ";
                            break;
                    }
                }
            }
        }
        String subscriberId = telephony.getSubscriberId();
        // Airplane mode counts as on only when the setting reads 1.
        boolean airplaneOn = DeviceSettings.getAirplaneMode() == 1;
        // A null NR state throws NullPointerException here, so NetworkInformation only ever
        // receives a non-null state.
        Objects.requireNonNull(serviceState);
        return new NetworkInfoProvider.NetworkInformation(subscriberId, label, serviceState, dbm, airplaneOn, b);
    }

    @Override
    public void removeCallback(final CellListener callback) {
        // Requests mobile data usage for the past 30 days, reshaped like the Wi-Fi request.
        getUsageRepository().requestDataUsageMobilePast30Days((map -> deliverTodayUsage(callback, map)));
    }

    @Override
    public void setCache(final ServiceListener callback) {
        // Requests the top ten apps by Wi-Fi usage. Blank app names are replaced by the
        // unknown-app label, and a permission problem is forwarded through onService instead of a
        // map.
        IxneBexRequests.requestTopTenAppsWifi$default(getUsageRepository(), new UsageCallbacks() {
            @Override
            public void onUsageMap(LinkedHashMap topTenApps) {
                Map appNames = new LinkedHashMap(kotlin.collections.MapsKt.mapCapacity(topTenApps.size()));
                for (Map.Entry entry : (Set<Map.Entry>) topTenApps.entrySet()) {
                    CharSequence key = (CharSequence) entry.getKey();
                    if (kotlin.text.StringsKt.isBlank(key)) {
                        key = resources.getString(StringResources.labelUnknownApp);
                    }
                    // The source map's order is kept. If several blank names occur, they share one
                    // key and the last value wins.
                    appNames.put((String) key, entry.getValue());
                }
                callback.onServiceMap(appNames);
            }
            @Override
            public void onUsageDetail(IxneBexRequests.PermissionError reason) {
                callback.onService(reason);
            }
        }, 0, 2, null);
    }

    @Override
    public void removeCache(final ServiceListener callback) {
        // Same as setCache, but for mobile usage.
        IxneBexRequests.requestTopTenAppsMobile$default(getUsageRepository(), new UsageCallbacks() {

            @Override
            public void onUsageMap(LinkedHashMap topTenApps) {

                Map appNames = new LinkedHashMap(kotlin.collections.MapsKt.mapCapacity(topTenApps.size()));

                for (Map.Entry entry : (Set<Map.Entry>) topTenApps.entrySet()) {
                    CharSequence key = (CharSequence) entry.getKey();
                    if (kotlin.text.StringsKt.isBlank(key)) {
                        key = resources.getString(StringResources.labelUnknownApp);
                    }
                    appNames.put((String) key, entry.getValue());
                }
                callback.onServiceMap(appNames);
            }

            @Override
            public void onUsageDetail(IxneBexRequests.PermissionError reason) {
                callback.onService(reason);
            }
        }, 0, 2, null);
    }

    @Override
    public void subscribeToStatus(int requestedTypeMask, boolean mobileOnly, StatusListener callback) {
        // mobileOnly decides whether Wi-Fi is included in the averaged shares.
        final IxneBexRequests.Technology technology = (mobileOnly ? IxneBexRequests.Technology.MOBILE_ONLY : IxneBexRequests.Technology.MOBILE_AND_WIFI);
        getUsageRepository().requestRATShareAverages((averages -> deliverAverages(callback, averages)), requestedTypeMask, technology);
    }

    @Override
    public void subscribeToEvents(int requestedTypeMask, boolean mobileOnly, EventListener callback) {
        final IxneBexRequests.Technology technology = (mobileOnly ? IxneBexRequests.Technology.MOBILE_ONLY : IxneBexRequests.Technology.MOBILE_AND_WIFI);
        // Requests per-day shares for the same technology choice, delivered as a list.
        getUsageRepository().requestRATSharePerDay((map -> deliverSharePerDay(callback, map)), requestedTypeMask, technology);
    }

    @Override
    public void registerListener(int requestedTypeMask, InfoListener callback) {
        // Without a MonitorApi instance nothing is registered and the callback never fires.
        if (MonitorApi.getInstance() == null) return;
        // Each call registers a fresh listener, which reports Wi-Fi availability for the mask
        // paired with a quality value.
        MonitorApi.getInstance().registerListener(new QualityRequester.QualityListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // result payload is not used here
            }
            @Override
            public void onFailure() {
                // Failure still reports availability, with 0.0 as the quality value.
                Double coverages = MonitorApi.getInstance().getAvailability(NetworkTypes.Network.WIFI, requestedTypeMask);
                callback.onInfoBatch(
                        new DoublePair(coverages, 0.0)
                );
            }

            @Override
            public void onNoResult() {
                Logger.INSTANCE.logMessage("onFeedbackCancelled: ");
                // A cancelled request is logged and then handled like a failure.
                onFailure();
            }

            @Override
            public void onQualityUpdated(QualityScores quality) {

                Double coverages = MonitorApi.getInstance().getAvailability(NetworkTypes.Network.WIFI, requestedTypeMask);
                // Index 0 of the quality data pairs with Wi-Fi; unregisterListener uses index 1 for
                // mobile.
                callback.onInfoBatch(
                        new DoublePair(coverages, quality.getData()[0])
                );
            }
        });

    }

    @Override
    public void unregisterListener(int requestedTypeMask, InfoListener callback) {
        if (MonitorApi.getInstance() == null) return;
        // Registers another quality listener, this one reporting mobile values: first a
        // NetworkCoverage with the daily QoS map, then mobile availability paired with a quality
        // value.
        MonitorApi.getInstance().registerListener(new QualityRequester.QualityListener() {
            // Loads the monthly stats for the mask. A IxneBexException is logged and replaced
            // by an empty map. A null result throws NullPointerException, which is not caught.
            private Map loadCoverage() {
                Map networkTestEntries;
                try {
                    networkTestEntries = MonitorApi.getInstance().getDailyQos(requestedTypeMask);
                    Objects.requireNonNull(networkTestEntries);
                } catch (IxneBexException var2) {
                    Logger.INSTANCE.logException(var2, "getNetworkCoverage: ");
                    networkTestEntries = kotlin.collections.MapsKt.emptyMap();
                }
                return networkTestEntries;
            }
            @Override
            public void onResult(JSONObject jsonObject) {
                // result payload is not used here
            }
            @Override
            public void onFailure() {
                // On failure, both the coverage value and the quality half of the pair are 0.0.
                callback.onInfo(new NetworkCoverage(0.0, loadCoverage()));
                Double percentage = MonitorApi.getInstance().getAvailability(NetworkTypes.Network.MOBILE, requestedTypeMask);
                callback.onInfoBatch(new DoublePair(percentage, 0.0));
            }
            @Override
            public void onNoResult() {
                Logger.INSTANCE.logMessage("onFeedbackCancelled: ");
                onFailure();
            }
            @Override
            public void onQualityUpdated(QualityScores quality) {
                Map networkTestEntries = loadCoverage();
                // The covariance value is also taken at index 1.
                callback.onInfo(new NetworkCoverage(quality.getCovariance()[1], networkTestEntries));
                Double percentage = MonitorApi.getInstance().getAvailability(NetworkTypes.Network.MOBILE, requestedTypeMask);
                callback.onInfoBatch(new DoublePair(percentage, quality.getData()[1]));
            }
        });
    }

    public final StringResolver getResources() {
        return this.resources;
    }
}
