/*
 * Runs latency scans against three targets and reports the outcome. The constructor starts the
 * test library and records its version. When the config is enabled, startScan builds the endpoint
 * list, configures the library and launches a run; the run's completion callback ends in
 * finishScan. finishScan fills the results field with the step results and closing timestamps,
 * reports it through LatencyReportBuilder, then replaces it with a fresh instance. All state for a
 * scan therefore lives in that one field between startScan and finishScan.
 */
package latency;

import android.util.Log;

import com.tm.monitoring.RoMonitor;

import app.compat.ServiceRegistry;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import netinfo.StorageInfo;

import latency.scan.LatencyTestConfiguration;
import latency.scan.LatencyTestEndpoint;
import latency.scan.LatencyTestResult;
import latency.scan.LatencyTestResults;
import latency.scan.NetworkType;

import latency2.LatencyTest;

import monitoring.log.ApiCallTracker;

public final class LatencyScanManager {

    /**
     * Collects timestamps, environment snapshots and step results for the scan in progress. It is
     * replaced after each report.
     */
    private LatencyScanResults results;

    private final LatencyTest scanner;

    private final LatencyConfig configuration;

    /**
     * The library is started and its version copied into the shared config here, so every later
     * report carries lsLibVer without further calls.
     */
    public LatencyScanManager(LatencyConfig configuration) {
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        this.configuration = configuration;
        LatencyTest create = LatencyTest.Companion.getImpl();
        this.scanner = create;

        this.results = new LatencyScanResults();
        create.start();
        configuration.setLibVersion(create.getVersion());
    }

    /**
     * Forwards a completed run to finishScan; ResultCallback calls this with the configuration
     * that run used.
     */
    public static final void dispatchResults(LatencyScanManager manager, LatencyTestConfiguration config, LatencyTestResults testResults) {
        manager.finishScan(config, testResults);
    }

    /**
     * Builds three endpoints in the order LAN, ISP, INTERNET. The LAN host is the current default
     * gateway, falling back to lanTarget. The ISP host is the DNS result for ispResolverService,
     * falling back to ispTarget. The internet host is wwwTarget as configured. The lookups repeat
     * on every scan, so a network change gives new hosts.
     */
    private final LatencyTestConfiguration buildScannerConfig(LatencyConfig configuration) {
        String gatewayHost = HostResolver.INSTANCE.resolveGatewayHost(configuration.getLanTarget());
        String hostAddress = HostResolver.INSTANCE.resolveHostAddress(configuration.getIspResolverService(), configuration.getIspTarget());
        List list = CollectionsKt.listOf(new LatencyTestEndpoint(gatewayHost, NetworkType.LAN, null, 4, null), new LatencyTestEndpoint(hostAddress, NetworkType.ISP, null, 4, null), new LatencyTestEndpoint(configuration.getWwwTarget(), NetworkType.INTERNET, null, 4, null));
        return new LatencyTestConfiguration(null, list, 0L, 0L, 0L, 0, 0, 0, null, 0, 0L, 2045, null);
    }

    private final void resetResults() {
        this.results = new LatencyScanResults();
    }

    /**
     * Step results and the post-scan snapshot are stored before endTs is set, and the report is
     * built before resetResults discards this results object.
     */
    private final void finishScan(LatencyTestConfiguration config, LatencyTestResults testResults) {
        this.results.storeResults(testResults);
        this.results.createPostMessage();
        this.results.setEndTs(StorageInfo.getCurrentTimeMillis());
        LatencyReportBuilder latencyReportBuilder = LatencyReportBuilder.INSTANCE;
        RoMonitor instance = RoMonitor.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "getInstance(...)");
        latencyReportBuilder.reportResults(instance, this.configuration, config, results);
        resetResults();
    }

    /**
     * The call is logged and tracked even when scanning is disabled; in that case nothing else
     * happens.
     */
    public final void startScan() {
        String str = "os=" + android.os.Build.VERSION.RELEASE + ", enabled=" + this.configuration.isEnabled();
        Log.d("LatencyScanManager", ">>> startLatencyScan: " + str);
        ApiCallTracker.Companion trackerAccess = ApiCallTracker.companion;
        trackerAccess.logWithExtra("LatencyScanManager", "startLatencyScan", str, trackerAccess.getElapsed());
        if (!this.configuration.isEnabled()) {
            return;
        }

        // initTs is taken before host resolution and startTs after configuration, so the gap
        // between them covers the gateway and DNS lookups.
        this.results.setInitTs(StorageInfo.getCurrentTimeMillis());
        LatencyTestConfiguration buildScannerConfig = buildScannerConfig(this.configuration);
        this.scanner.setConfiguration(buildScannerConfig);

        this.results.setStartTs(StorageInfo.getCurrentTimeMillis());
        // Must follow setStartTs, because the pre-scan snapshot is built for startTs.
        this.results.createPreMessage();
        // Per-step results go to NoopListener and are dropped; only the full result set delivered
        // to ResultCallback is reported.
        this.scanner.run(new ResultCallback(buildScannerConfig), NoopListener.INSTANCE);
    }

    /**
     * Completion callback for one run. It keeps the configuration that run used, so the report
     * describes that run.
     */
    final class ResultCallback extends Lambda implements Function1 {
        private final LatencyTestConfiguration scannerConfig;

        ResultCallback(LatencyTestConfiguration scannerConfig) {
            super(1);
            this.scannerConfig = scannerConfig;
        }

        public final void handleResults(final LatencyTestResults results) {
            Intrinsics.checkNotNullParameter(results, "results");
            LatencyScanManager.dispatchResults(LatencyScanManager.this, scannerConfig, results);
        }

        @Override
        public Object invoke(Object o) {
            handleResults((LatencyTestResults) o);
            return Unit.INSTANCE;
        }
    }

    /**
     * Per-step listener that ignores each step result.
     */
    static final class NoopListener extends Lambda implements Function1 {
        public static final NoopListener INSTANCE = new NoopListener();

        NoopListener() {
            super(1);
        }

        public final void handle(LatencyTestResult it) {
            Intrinsics.checkNotNullParameter(it, "it");
        }

        @Override
        public Object invoke(Object o) {
            handle((LatencyTestResult) o);
            return Unit.INSTANCE;
        }
    }
}
