package traceroute;

import app.traceroute.TracerouteParameters;

import kotlin.jvm.internal.Intrinsics;

public abstract class TraceRouteConfigKt {
    /**
     * targetIps and libVersion are not carried over. Several int arguments are adjacent, so their
     * order must match.
     */
    public static final TracerouteParameters toParams(TraceRouteConfig cfg) {
        Intrinsics.checkNotNullParameter(cfg, "<this>");
        return new TracerouteParameters(
                cfg.getTarget(),
                cfg.isIpv6Enabled(),
                cfg.getMaxHops(),
                cfg.getTimeoutSeconds(),
                cfg.getHopTimeoutSeconds(),
                cfg.isDnsLookupEnabled()
        );
    }
}
