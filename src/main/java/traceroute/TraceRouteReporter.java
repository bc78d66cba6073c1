/*
 * Stores a finished traceroute as JSON metadata under the Tracert key. report builds the document
 * with buildEnvironment and saves its string form through the given RoMonitor, and the single
 * shared instance is used by callers.
 */
package traceroute;

import com.tm.monitoring.RoMonitor;

import java.util.Collection;

import json.JsonBuilder;

import kotlin.jvm.internal.Intrinsics;

public final class TraceRouteReporter {

    /**
     * The private constructor makes this the only instance.
     */
    public static final TraceRouteReporter instance = new TraceRouteReporter();

    private TraceRouteReporter() {
    }

    public final void report(RoMonitor roMonitor, TraceRouteConfig traceRouteConfig, TraceResult traceResult, JsonBuilder jsonBuilder, JsonBuilder jsonBuilder2) {
        Intrinsics.checkNotNullParameter(roMonitor, "serverMessageStore");
        Intrinsics.checkNotNullParameter(traceRouteConfig, "config");
        Intrinsics.checkNotNullParameter(traceResult, "traceResult");
        Intrinsics.checkNotNullParameter(jsonBuilder, "environmentPre");
        Intrinsics.checkNotNullParameter(jsonBuilder2, "environmentPost");
        roMonitor.saveMetadata("Tracert", buildEnvironment(traceRouteConfig, traceResult, jsonBuilder, jsonBuilder2).toString());
    }

    public final JsonBuilder buildEnvironment(TraceRouteConfig traceRouteConfig, TraceResult traceResult, JsonBuilder jsonBuilder, JsonBuilder jsonBuilder2) {
        Intrinsics.checkNotNullParameter(traceRouteConfig, "config");
        Intrinsics.checkNotNullParameter(traceResult, "traceResult");
        Intrinsics.checkNotNullParameter(jsonBuilder, "environmentPre");
        Intrinsics.checkNotNullParameter(jsonBuilder2, "environmentPost");
        // Layout inside tr: version 2, the serialized config, the resolved target IPs, then the
        // result's own fields, then every entry of the pre-run and post-run environments, in that
        // order.
        JsonBuilder jsonBuilderPutList = new JsonBuilder().put("v", 2).putSerializable("cfg", traceRouteConfig).putList("targetIps", (Collection<String>) traceRouteConfig.getTargetIps());
        traceResult.serialize(jsonBuilderPutList);
        jsonBuilderPutList.putAll(jsonBuilder).putAll(jsonBuilder2);
        return new JsonBuilder().putObject("tr", jsonBuilderPutList);
    }
}
