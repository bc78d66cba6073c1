/*
 * Builds the JSON report for one finished latency scan and saves it in the monitoring store.
 * buildReport gathers the configured names, the scan parameters and two gateway lookups into a
 * "cfg" object. It places that object next to the scan timestamps and the per-step "pings" array,
 * merges in the environment snapshots taken before and after the scan, and wraps everything under
 * the single key "ls". reportResults turns that structure into a string and saves it as metadata
 * named "LatencyScanner".
 */
package latency;

import com.tm.monitoring.RoMonitor;

import app.compat.ServiceRegistry;

import json.JsonBuilder;

import kotlin.jvm.internal.Intrinsics;

import netinfo.NetworkUtils;

import latency.scan.LatencyTestConfiguration;

public final class LatencyReportBuilder {
    public static final LatencyReportBuilder INSTANCE = new LatencyReportBuilder();

    private LatencyReportBuilder() {
    }

    /**
     * Records the library version and the configured target and resolver names as given, not the
     * resolved addresses that were actually tested.
     */
    private final void addConfigFields(LatencyConfig config, JsonBuilder jsonBuilder) {
        jsonBuilder.putString("lsLibVer", config.getLibVersion()).putString("ispResolverService", config.getIspResolverService()).putString("targetLanHost", config.getLanTarget()).putString("targetIspHost", config.getIspTarget()).putString("targetInternetHost", config.getWwwTarget());
    }

    /**
     * Timeouts are configured in milliseconds but reported in seconds, so a 5000 ms single-test
     * timeout appears as timeoutSingleTestS 5. The minimum inter-test delay stays in milliseconds.
     */
    private final void addScanFields(LatencyTestConfiguration config, JsonBuilder jsonBuilder) {
        jsonBuilder.put("iterations", config.getIterationCount()).put("maxFailedTestToSkip", config.getMaxFailureCount()).putNumber("timeoutSingleTestS", config.getSingleTestTimeoutMsec() / 1000).putNumber("timeoutTestSequenceS", config.getSequenceTimeoutMsec() / 1000).putNumber("minIntertestTimeoutMs", config.getInterTestDelayMinMsec());
    }

    public final void reportResults(RoMonitor serverMessageStore, LatencyConfig defaultConfiguration, LatencyTestConfiguration scannerConfiguration, LatencyScanResults latencyScanResults) {
        Intrinsics.checkNotNullParameter(serverMessageStore, "serverMessageStore");
        Intrinsics.checkNotNullParameter(defaultConfiguration, "defaultConfiguration");
        Intrinsics.checkNotNullParameter(scannerConfiguration, "scannerConfiguration");
        Intrinsics.checkNotNullParameter(latencyScanResults, "latencyScanResults");
        serverMessageStore.saveMetadata("LatencyScanner", buildReport(defaultConfiguration, scannerConfiguration, latencyScanResults).toString());
    }

    /**
     * Reads the scan results and queries the gateway lookups at call time, so calling it twice can
     * give different gateway values.
     */
    public final JsonBuilder buildReport(LatencyConfig defaultConfiguration, LatencyTestConfiguration scannerConfiguration, LatencyScanResults scanResults) {
        Intrinsics.checkNotNullParameter(defaultConfiguration, "defaultConfiguration");
        Intrinsics.checkNotNullParameter(scannerConfiguration, "scannerConfiguration");
        Intrinsics.checkNotNullParameter(scanResults, "scanResults");
        JsonBuilder jsonBuilder = new JsonBuilder();
        addConfigFields(defaultConfiguration, jsonBuilder);
        addScanFields(scannerConfiguration, jsonBuilder);
        // Both gateway lookups are reported side by side. The route-based one is only queried when
        // isSdkAtLeast(31) holds, and otherwise it is an empty string.
        String dhcpGatewayAddress = NetworkUtils.getDhcpGatewayAddress();
        String str = "";
        if (ServiceRegistry.Companion.isSdkAtLeast(31)) {
            str = NetworkUtils.getGatewayFromRoutes();
        }
        jsonBuilder.putString("gatewayDeprecated", dhcpGatewayAddress).putString("gatewayNewAPI", str);
        // The top-level object carries version 1 and the three scan timestamps. The scan's result
        // list goes into "pings", with "ping" passed to putArray as the per-element name.
        JsonBuilder jsonBuilder2 = new JsonBuilder().put("v", 1).putObject("cfg", jsonBuilder).putTimestamp("initTs", scanResults.getInitTs()).putTimestamp("startTs", scanResults.getStartTs()).putTimestamp("endTs", scanResults.getEndTs()).putArray("pings", "ping", scanResults.getResults());
        // The environment snapshots are merged directly into the top-level object instead of being
        // nested. Each one is skipped if it was never created.
        JsonBuilder preMessage = scanResults.getPreMessage();
        if (preMessage != null) {
            jsonBuilder2.putAll(preMessage);
        }
        JsonBuilder postMessage = scanResults.getPostMessage();
        if (postMessage != null) {
            jsonBuilder2.putAll(postMessage);
        }
        // The result is an outer builder holding only "ls", which reportResults serialises as a
        // whole.
        return new JsonBuilder().putObject("ls", jsonBuilder2);
    }
}
