package com.tm.monitoring;

import app.cellsignal.CellSignalInfo;
import app.compat.ServiceRegistry;
import app.device.ClientIpInfo;
import app.device.NetworkOperatorInfo;
import app.qos.DisplayInfoSnapshot;
import app.qos.ServiceStateSnapshot;

import android.location.Location;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.CellInfo;

import app.cellinfo.CellInfoSample;
import diag.report.ReportBuilder;
import json.JsonBuilder;
import netinfo.GeoLocator;
import netinfo.NetworkUtils;
import netinfo.StorageInfo;
import platform.api.ConnectivityAccess;
import platform.api.TelephonyAccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless utility that assembles JSON environment reports from the
 * current device state. All keys are short abbreviations.
 */
public abstract class MonitoringReportBuilder {

    /**
     * Environment report phase. Its label is the key of the report object.
     */
    public enum EnvPhase {
        /**
         * Each label becomes the one top-level key that wraps the report in buildEnvReportFull, so
         * renaming a label changes the report layout.
         */
        INIT("envInit"),
        PRE("envPre"),
        POST("envPost");

        private final String label;

        EnvPhase(String key) {
            this.label = key;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Adds the display info of the data subscription and, when
     * {@code isDataEnabled()} holds, of the voice subscription.
     */
    private static void addDisplayInfo(JsonBuilder jsonBuilder) {
        // Without a monitor manager there is no cache to read, so the report has neither display
        // info key.
        MonitorManager monitorManager = RoMonitor.getMonitorManager();
        if (monitorManager == null)
            return;

        DisplayInfoStore cache = monitorManager.getSensorCache();

        DisplayInfoSnapshot currentData = cache.getCurrentDisplayInfo();
        if (currentData != null) {
            jsonBuilder.add("displayInfoData", currentData);
        }

        // The voice lookup uses the voice subscription ID. If that ID has no entry, the store
        // falls back to ID -1, which can give the same snapshot as the data lookup.
        if (ServiceRegistry.getSignalProvider().isDataEnabled()) {
            DisplayInfoSnapshot currentVoice = cache.getVoiceDisplayInfo();
            if (currentVoice != null) {
                jsonBuilder.add("displayInfoVoice", currentVoice);
            }
        }
    }

    /**
     * Writes the data subscription's channel configs under "physicalChannelConfig". A null or
     * empty list adds no key, so readers never see an empty array.
     */
    private static void addPhysicalChannels(JsonBuilder jsonBuilder) {

        // monitorManager could be null
        List physicalChannelConfigs = null;
        if (RoMonitor.getMonitorManager() != null) {
            physicalChannelConfigs = RoMonitor.getMonitorManager().getChannelConfigStore().getChannelConfigs();
        }
        if (physicalChannelConfigs != null && !physicalChannelConfigs.isEmpty()) {
            jsonBuilder.putList("physicalChannelConfig", "e", physicalChannelConfigs);
        }
    }

    /**
     * When isDataEnabled() is false, only the data subscription state is written, as "ross".
     * Otherwise "rossData" and "rossVoice" are written separately. Both lookups fall back to
     * subscription ID -1.
     */
    private static void addRossStates(JsonBuilder jsonBuilder) {
        MonitorManager monitorManager = RoMonitor.getMonitorManager();
        if (monitorManager == null)
            return;

        ServiceStateStore serviceStateStore = monitorManager.getCellRegistry();
        if (!ServiceRegistry.getSignalProvider().isDataEnabled()) {
            ServiceStateSnapshot serviceState = serviceStateStore.getDataServiceState();
            if (serviceState != null) {
                jsonBuilder.add("ross", serviceState);
            }
        } else {
            ServiceStateSnapshot serviceStateData = serviceStateStore.getDataServiceState();
            if (serviceStateData != null) {
                jsonBuilder.add("rossData", serviceStateData);
            }
            ServiceStateSnapshot serviceStateVoice = serviceStateStore.getVoiceServiceState();
            if (serviceStateVoice != null) {
                jsonBuilder.add("rossVoice", serviceStateVoice);
            }
        }
    }

    /**
     * Assembles a complete report from the current device state.
     * <p>
     * Collects: connectivity status, telephony info, signal info, location,
     * operator info, cell infos, network capabilities, service states,
     * display info, physical channels, airplane mode, data roaming,
     * the {@code ws} value and the client IP.
     * Each optional field is only added when the data is available.
     *
     * @param monotonicTimestamp report timestamp written as {@code tsM}
     * @param cachedSignalInfo signal info to merge into the report, or {@code null} to skip it
     * @param cachedLocation location to add to the report, or {@code null} to skip it
     */
    private static JsonBuilder buildReport(long monotonicTimestamp, CellSignalInfo cachedSignalInfo, Location cachedLocation) {
        JsonBuilder ruReport = new JsonBuilder();
        // "ts" is read when building starts, while "tsM" comes from the caller, so the two values
        // can differ.
        final long wallClockTimestamp = StorageInfo.getCurrentTimeMillis();
        // These header fields are written before the try block, so they are present even if a
        // later step throws.
        ruReport.putInt("v", 1).putTime("tsM", monotonicTimestamp).putTime("ts", wallClockTimestamp).putLong("ert", StorageInfo.getElapsedRealtime());

        // An exception skips every remaining step. The fields already written stay, and the
        // partial report is still returned.
        try {
            final ConnectivityAccess connectivity = ServiceRegistry.getConnectivityProvider();

            ruReport.putObject("aNwI", ReportBuilder.getNetworkInfo(connectivity.getActiveNetworkInfo()));
            ruReport.putInt("dsm", connectivity.getRestrictBackgroundStatus().getCode());
            ruReport.putInt("mde", NetworkUtils.getNrState());

            // With isDataEnabled() the telephony info is split into "tmData" and "tmVoice";
            // otherwise one "tm" object is written. Readers must accept either shape.
            if (ServiceRegistry.getSignalProvider().isDataEnabled()) {
                ruReport.putObject("tmData", MonitoringReportBuilder.buildTelephonyInfo(ServiceRegistry.getDataSignalProvider()));
                ruReport.putObject("tmVoice", MonitoringReportBuilder.buildTelephonyInfo(ServiceRegistry.getVoiceSignalProvider()));
            } else {
                ruReport.putObject("tm", MonitoringReportBuilder.buildTelephonyInfo(ServiceRegistry.getSignalProvider()));
            }

            // Signal info with a negative network type code is left out. Accepted signal info is
            // merged into the report's top level rather than nested under a key.
            if (cachedSignalInfo != null && cachedSignalInfo.getNetworkType().getCode() >= 0) {
                ruReport.merge(cachedSignalInfo.toJson());
            }
            if (cachedLocation != null) {
                ruReport.putObject("loc", MonitoringReportBuilder.buildLocation(cachedLocation));
            }

            // Operator info is also merged at the top level, so its keys share one namespace with
            // the fields above. A null result adds nothing.
            final JsonBuilder networkOperatorInfo = RoMonitor.getOperatorTracker().getOperatorInfo();
            if (networkOperatorInfo != null) {
                ruReport.merge(networkOperatorInfo);
            }
            // "cellInfos" is always written, even when the cell list is empty ("count" 0).
            ruReport.putObject("cellInfos", MonitoringReportBuilder.buildCellInfos());

            final JsonBuilder nwCapsAndLinkStrength = MonitoringReportBuilder.buildNetworkCapabilities();
            if (nwCapsAndLinkStrength != null) {
                ruReport.putObject("nwcaps", nwCapsAndLinkStrength);
            }

            // Each helper reads the monitor manager itself and adds nothing when it is absent.
            addRossStates(ruReport);
            addDisplayInfo(ruReport);
            addPhysicalChannels(ruReport);
            ruReport.putInt("apm", NetworkUtils.getAirplaneMode());
            ruReport.putInt("dre", NetworkUtils.getDataRoamingState().getValue());
            ruReport.putInt("ws", ServiceRegistry.getDataUsageProvider().getWifiState());

            final MonitorManager monitorManager = RoMonitor.getMonitorManager();
            if (monitorManager != null) {
                final ClientIpInfo clientIpInfo = monitorManager.getPowerMonitor();
                // "clientIp" is added only once getLastUpdate() is positive.
                if(clientIpInfo.getLastUpdate() > 0)
                    ruReport.putObject("clientIp", clientIpInfo.toJson());
            }


        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        return ruReport;
    }

    /**
     * Returns the vertical accuracy in whole meters, or -1 if it is not
     * available (before API 26 or not positive).
     *
     * @param location the location to query for vertical accuracy
     * @return vertical accuracy in meters, or -1 if not available
     */
    private static int getVerticalAccuracy(Location location) {
        // The value is truncated after the > 0 check, so 0.7 m passes the check but is written as
        // 0.
        if (ServiceRegistry.getSdkVersion() >= Build.VERSION_CODES.O && location.getVerticalAccuracyMeters() > 0) {
            return (int) location.getVerticalAccuracyMeters();
        } else
            return -1;
    }
    
    /**
     * All entries of one report share the timestamp taken here. "count" equals the number of
     * "cellInfo" entries added.
     */
    private static JsonBuilder buildCellInfos() {
        final List<CellInfo> cellInfoList = ServiceRegistry.getSignalProvider().getNeighboringCellInfo();
        final long monotonicTimeMs = StorageInfo.getCurrentTimeMillis();
        final JsonBuilder cellInfos = new JsonBuilder();
        cellInfos.putInt("v", 1);
        cellInfos.putInt("count", cellInfoList.size());
        for (CellInfo cell : cellInfoList) {
            cellInfos.add("cellInfo", new CellInfoSample(monotonicTimeMs, cell, CellInfoSample.SampleKind.CELL_INFO));
        }
        return cellInfos;
    }

    /**
     * Compresses a Location into a short-key JSON object.
     *
     * Coordinates use hex-encoded micro-degrees (6 implied decimal places).
     * Accuracy, altitude, vertical accuracy, speed and bearing are
     * truncated to int.
     *
     * @param location the location fix to construct {@code loc} JSON object from
     */
    private static JsonBuilder buildLocation(Location location) {
        // On an exception, the fields written so far stay and the partial object is still
        // returned.
        JsonBuilder locationJson = new JsonBuilder();
        try {
            locationJson.putInt("v", 2);

            final List<String> xList = new ArrayList<>(2);
            // Longitude comes first, then latitude. The cast truncates toward zero. Example: 1.5
            // becomes 1500000, written as "16e360". Negative values come out in two's complement,
            // e.g. -1.0 gives "fff0bdc0".
            xList.add(Integer.toHexString((int) (location.getLongitude() * 1000000)));
            xList.add(Integer.toHexString((int) (location.getLatitude() * 1000000)));
            locationJson.putStringList("x", xList);
            // Fix time in milliseconds, hex-encoded like the coordinates.
            locationJson.putString("t", Long.toHexString(location.getTime()));

            byte quality = GeoLocator.getProviderCode(location);
            locationJson.putInt("q", quality);
            // The provider name is written only when the provider code is 0.
            if (quality == 0){
                locationJson.putString("p", location.getProvider());
            }

            // add optional fields
            if (location.hasAccuracy()) {
                locationJson.putInt("e", (int) location.getAccuracy());
            }
            if (location.hasAltitude()) {
                locationJson.putInt("a", (int) location.getAltitude());
            }

            // getVerticalAccuracy returns -1 to mean absent, so "ac" is left out in that case.
            int verticalAccuracy = getVerticalAccuracy(location);
            if(verticalAccuracy > -1) {
                locationJson.putInt("ac", verticalAccuracy);
            }

            if (location.hasSpeed()) {
                locationJson.putInt("s", (int) location.getSpeed());
            }
            if (location.hasBearing()) {
                locationJson.putInt("b", (int) location.getBearing());
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }

        return locationJson;
    }

    /**
     * Builds a JSON object with network link bandwidth and capability flags.
     *
     * Includes downstream/upstream bandwidth estimates (kbps) plus boolean
     * flags for internet access, validation, VPN, metered, and restriction
     * capabilities. {@code noRoam} and {@code noCong} are added only on
     * SDK 28+. Returns {@code null} before API 23, if the active network
     * has no capabilities or if reading them fails.
     */
    private static JsonBuilder buildNetworkCapabilities() {
        if (ServiceRegistry.getSdkVersion() < Build.VERSION_CODES.M) {
            return null;
        }

        final NetworkCapabilities capabilities = NetworkUtils.getActiveNetworkCapabilities();
        if (capabilities != null) {
            try {
                JsonBuilder nwCapsAndLinkStrength = new JsonBuilder();
                nwCapsAndLinkStrength.putInt("v", 2);
                nwCapsAndLinkStrength.putTime("ts", StorageInfo.getCurrentTimeMillis())
                        .putInt("dl", capabilities.getLinkDownstreamBandwidthKbps())
                        .putInt("ul", capabilities.getLinkUpstreamBandwidthKbps())
                        .putBoolean("internet", capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                        .putBoolean("validated", capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
                        .putBoolean("noVPN", capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN))
                        .putBoolean("noMeter", capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED))
                        .putBoolean("noRestr", capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED));


                if (ServiceRegistry.isSdkAtLeast(Build.VERSION_CODES.P)) {
                    nwCapsAndLinkStrength
                            .putBoolean("noRoam", capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING))
                            .putBoolean("noCong", capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED));
                }
                return nwCapsAndLinkStrength;

            } catch (Exception e) {
                RoMonitor.logException(e);
            }
        }
        return null;
    }

    /**
     * Builds a monitoring report tagged with the given environment phase,
     * stamped with the current time.
     *
     * @param phase identifies the environment phase (init, pre or post)
     */
    public static JsonBuilder buildEnvReport(EnvPhase phase) {
        return buildEnvReportAt(phase, StorageInfo.getCurrentTimeMillis());
    }

    /**
     * Builds a monitoring report tagged with the given environment phase,
     * stamped with a caller-supplied timestamp. Uses the cached signal info
     * of the monitor manager, if there is one.
     *
     * @param phase identifies the environment phase (init, pre or post)
     * @param monotonicTimestamp the timestamp to use for the report
     */
    public static JsonBuilder buildEnvReportAt(EnvPhase phase, long monotonicTimestamp) {
        final MonitorManager monitorManager = RoMonitor.getMonitorManager();
        // Without a monitor manager the signal info is null and is left out of the report.
        final CellSignalInfo cachedSignalInfo = (monitorManager != null) ? monitorManager.getCachedStatus() : null;
        return buildEnvReportFull(phase, monotonicTimestamp, cachedSignalInfo, RoMonitor.getLastLocation());
    }

    /**
     * Builds a monitoring report with the caller specifying the signal info.
     *
     * @param phase identifies the environment phase (init, pre or post)
     * @param monotonicTimestamp the timestamp to use for the report
     * @param signalInfo the signal info to merge into the report
     */
    public static JsonBuilder buildEnvReportWith(EnvPhase phase, long monotonicTimestamp, CellSignalInfo signalInfo) {
        return buildEnvReportFull(phase, monotonicTimestamp, signalInfo, RoMonitor.getLastLocation());
    }

    /**
     * Builds an env report with explicit signal info and location.
     */
    public static JsonBuilder buildEnvReportFull(EnvPhase phase, long timestamp, CellSignalInfo signalInfo, Location location) {
        // Runs before buildReport, so the clear happens before this report reads the cell list.
        ServiceRegistry.getSignalProvider().clearCellInfo();
        // The whole report is nested under the phase label, e.g. {"envPre": {...}}.
        return new JsonBuilder().putObject(phase.getLabel(), buildReport(timestamp, signalInfo, location));
    }

    /**
     * Builds a small JSON fragment describing the SIM card.
     *
     * Fields:
     * - {@code sC}: SIM country code
     * - {@code sO}: SIM operator MCC+MNC
     * - {@code sN}: SIM operator name (empty string if unavailable)
     *
     * @param telephonyAccess the telephony access used as the data source
     */
    private static JsonBuilder buildSimInfo(final TelephonyAccess telephonyAccess) {
        final JsonBuilder simInfo = new JsonBuilder();
        final NetworkOperatorInfo operatorInfo = NetworkUtils.resolveSimInfo(telephonyAccess);
        simInfo.putString("sC", operatorInfo.getCountryCode());
        simInfo.putString("sO", operatorInfo.getMccMnc());
        // A null operator name throws here. The caller's catch then stops the rest of that
        // telephony object.
        simInfo.putString("sN", operatorInfo.getOperatorName().length() > 0 ? operatorInfo.getOperatorName() : "");
        return simInfo;
    }

    /**
     * Builds a telephony info JSON object from the given telephony access.
     * The SIM info ({@code sC/sO/sN}) and the session cell info are merged
     * into this object. Returns an empty object if the access is {@code null}.
     *
     * @param telephonyAccess the telephony access to read values from
     */
    private static JsonBuilder buildTelephonyInfo(final TelephonyAccess telephonyAccess) {
        JsonBuilder telephonyInfo = new JsonBuilder();
        // A null access gives {} with no "v" key.
        if (telephonyAccess == null) {
            return telephonyInfo; // return no telephony info JSON object
        }
        try {
            telephonyInfo.putInt("v", 1);

            telephonyInfo.putInt("callState", telephonyAccess.getCallState());
            telephonyInfo.putInt("dataActy", telephonyAccess.getDataActivity());
            telephonyInfo.putInt("dataState", telephonyAccess.getDataState());
            telephonyInfo.putInt("simState", telephonyAccess.getSimState());
            telephonyInfo.putInt("roaming", NetworkUtils.isSimDataEnabledFor(telephonyAccess) ? 1 : 0);
            telephonyInfo.putInt("hasIccCard", telephonyAccess.hasIccCard() ? 1 : 0);

            telephonyInfo.putString("nC", telephonyAccess.getNetworkCountryIso());
            telephonyInfo.putString("nO", telephonyAccess.getNetworkOperator());
            telephonyInfo.putInt("nT", telephonyAccess.getDataNetworkType());
            telephonyInfo.putInt("ntc", NetworkUtils.getMobileNetworkSubtype());
            if (ServiceRegistry.isSdkAtLeast(Build.VERSION_CODES.R)) {
                telephonyInfo.putInt("ntss", NetworkUtils.getNrRegistrationState());
            }

            // An empty serial leaves out "nN". A null one throws, and the catch stops the
            // remaining fields of this object.
            final String nN = telephonyAccess.getNetworkOperatorName();
            if (nN.length() > 0) {
                telephonyInfo.putString("nN", nN);
            }

            // Values of -1 or lower leave out "sid".
            if (telephonyAccess.getSubscriptionId() > -1) {
                telephonyInfo.putInt("sid", telephonyAccess.getSubscriptionId());
            }

            // merge SIM info (sC, sO, sN)
            telephonyInfo.merge(buildSimInfo(telephonyAccess));
            telephonyInfo.putBoolean("SimCA", telephonyAccess.hasCarrierPrivileges());
            // The session cell info is merged last, after the SIM info.
            telephonyInfo.merge(ReportBuilder.getCellInfo(RoMonitor.getSessionRecord(telephonyAccess)));

        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        return telephonyInfo;
    }
}
