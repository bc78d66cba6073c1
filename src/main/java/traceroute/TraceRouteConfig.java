package traceroute;

import java.util.List;

import json.JsonBuilder;
import json.JsonSerializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Trace route settings: target, target IPs, timeouts, hop limit and DNS / IPv6 options.
 */
public final class TraceRouteConfig implements JsonSerializable {

    /**
     * The only field that neither reset nor any setter changes.
     */
    private final String libVersion;

    private String target;
    private List targetIps;
    private int timeoutSeconds;
    private int hopTimeoutSeconds;
    private int maxHops;
    private boolean dnsLookupEnabled;
    private boolean ipv6Enabled;

    public TraceRouteConfig(String traceRouteLibVersion, String target, List targetIps,
                            int timeoutSeconds, int hopTimeoutSeconds, int maxHops, boolean dnsLookupEnabled, boolean ipv6Enabled) {
        Intrinsics.checkNotNullParameter(traceRouteLibVersion, "libVersion");
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(targetIps, "targetIps");
        this.libVersion = traceRouteLibVersion;
        this.target = target;
        this.targetIps = targetIps;
        this.timeoutSeconds = timeoutSeconds;
        this.hopTimeoutSeconds = hopTimeoutSeconds;
        this.maxHops = maxHops;
        this.dnsLookupEnabled = dnsLookupEnabled;
        this.ipv6Enabled = ipv6Enabled;
    }


    public static final TraceRouteConfigDefaults Companion = new TraceRouteConfigDefaults(null);

    /**
     * targetIps is not written here, although equals and hashCode include it.
     */
    @Override
    public void serialize(JsonBuilder msg) {
        Intrinsics.checkNotNullParameter(msg, "message");
        msg
                .putString("trLibVer", libVersion)
                .putString("target", target)
                .putInt("maxHops", maxHops)
                .putInt("timeout", timeoutSeconds)
                .putInt("hopTimeout", hopTimeoutSeconds)
                .putBoolean("dnsLookup", dnsLookupEnabled)
                .putBoolean("ipV6", ipv6Enabled);

    }

    public final boolean isDnsLookupEnabled() {
        return dnsLookupEnabled;
    }

    public final int getHopTimeoutSeconds() {
        return hopTimeoutSeconds;
    }

    public final boolean isIpv6Enabled() {
        return ipv6Enabled;
    }

    public final int getMaxHops() {
        return maxHops;
    }

    public boolean equals(Object other) {
        if (this == other)
            return true;
        TraceRouteConfig that;
        if (!(other instanceof TraceRouteConfig))
            return false;
        that = (TraceRouteConfig) other;
        return (!Intrinsics.areEqual(libVersion, that.libVersion))
                ? false : (!Intrinsics.areEqual(target, that.target))
                ? false : (!Intrinsics.areEqual(targetIps, that.targetIps))
                ? false : (timeoutSeconds != that.timeoutSeconds)
                ? false : (hopTimeoutSeconds != that.hopTimeoutSeconds)
                ? false : (maxHops != that.maxHops)
                ? false : (dnsLookupEnabled != that.dnsLookupEnabled)
                ? false : ipv6Enabled == that.ipv6Enabled;
    }

    public final String getTarget() {
        return target;
    }

    public final List getTargetIps() {
        return targetIps;
    }

    public final int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /**
     * Uses the same eight fields as equals, so equal configs hash equally. The three reference
     * fields must be non-null.
     */
    public int hashCode() {
        int result = libVersion.hashCode();
        result = result * 31 + target.hashCode();
        result = result * 31 + targetIps.hashCode();
        result = result * 31 + Integer.hashCode(timeoutSeconds);
        result = result * 31 + Integer.hashCode(hopTimeoutSeconds);
        result = result * 31 + Integer.hashCode(maxHops);
        result = result * 31 + Boolean.hashCode(dnsLookupEnabled);
        result = result * 31 + Boolean.hashCode(ipv6Enabled);
        return result;
    }

    /**
     * Both timeouts must be positive, with the hop timeout strictly below the overall one. For
     * example, the defaults 3 < 30 pass, but 30 and 30 fail. maxHops must be at least 1.
     */
    public final boolean isValid() {
        return !kotlin.text.StringsKt.isBlank(target)
                && timeoutSeconds > 0
                && hopTimeoutSeconds > 0
                && (hopTimeoutSeconds < timeoutSeconds) && maxHops > 0;
    }

    /**
     * Restores the same defaults as the defaults constructor. libVersion is kept.
     */
    public final void reset() {
        target = "";
        targetIps = kotlin.collections.CollectionsKt.emptyList();
        timeoutSeconds = 30;
        hopTimeoutSeconds = 3;
        maxHops = 30;
        dnsLookupEnabled = false;
        ipv6Enabled = false;
    }

    public final void setIpv6Enabled(boolean v) {
        this.ipv6Enabled = v;
    }

    public final void setTarget(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        target = str;
    }

    public final void setTargetIps(List list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        targetIps = list;
    }

    public final void setTimeoutSeconds(int v) {
        timeoutSeconds = v;
    }

    public String toString() {
        return "TraceRouteConfig(libVersion=" + libVersion
                + ", target=" + target
                + ", targetIps=" + targetIps
                + ", timeoutSeconds=" + timeoutSeconds
                + ", hopTimeoutSeconds=" + hopTimeoutSeconds
                + ", maxHops=" + maxHops
                + ", dnsLookupEnabled=" + dnsLookupEnabled
                + ", ipv6Enabled=" + ipv6Enabled + ")";
    }

    /**
     * Each set bit in i selects the default for one argument. 0x2 gives target "", 0x4 gives
     * targetIps kotlin.collections.CollectionsKt.emptyList(), 0x8 gives timeout 30, 0x10 gives hop timeout 3, 0x20 gives maxHops 30,
     * 0x40 and 0x80 give false. No bit covers the version. For example, i=0x18 yields timeout 30
     * and hop timeout 3.
     */
    public TraceRouteConfig(String s, String s1, List l, int i1, int i2, int i3, boolean b, boolean b1, int i, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(s,
                ((i & 2) != 0 ? "" : s1),
                ((i & 4) != 0 ? kotlin.collections.CollectionsKt.emptyList() : l),
                ((i & 8) != 0 ? 30 : i1),
                ((i & 0x10) != 0 ? 3 : i2),
                (((i & 0x20) == 0) ? i3 : 30),
                ((i & 0x40) != 0 ? false : b),
                ((i & 0x80) != 0 ? false : b1 ));
    }


    public static final class TraceRouteConfigDefaults {
        public TraceRouteConfigDefaults(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private TraceRouteConfigDefaults() {
        }
    }
}
