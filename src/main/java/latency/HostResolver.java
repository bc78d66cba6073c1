/*
 * Resolves the hosts used as latency-test targets. Each method turns a lookup result into a host
 * string and falls back to a caller-supplied default when the lookup throws or yields an empty
 * string. Failures go to RoMonitor.logException rather than being thrown.
 */
package latency;

import com.tm.monitoring.RoMonitor;

import java.net.InetAddress;

import kotlin.jvm.internal.Intrinsics;

import netinfo.NetworkUtils;

public final class HostResolver {

    public static final HostResolver INSTANCE = new HostResolver();

    private HostResolver() {
    }

    /**
     * Looks up the service name with InetAddress and returns its textual IP address. If the lookup
     * throws or gives no address, it returns defaultHost instead.
     */
    public final String resolveHostAddress(String ispHostResolverService, String defaultHost) {
        Intrinsics.checkNotNullParameter(ispHostResolverService, "ispHostResolverService");
        Intrinsics.checkNotNullParameter(defaultHost, "defaultHost");
        String str = "";
        try {
            String hostAddress = InetAddress.getByName(ispHostResolverService).getHostAddress();
            if (hostAddress != null) {
                str = hostAddress;
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        if (str.length() == 0) {
            return defaultHost;
        }
        return str;
    }

    /**
     * Returns the default gateway address from NetworkUtils, or str when that lookup throws or
     * returns an empty string.
     */
    public final String resolveGatewayHost(String str) {
        Intrinsics.checkNotNullParameter(str, "defaultHost");
        String str2 = "";
        try {
            String str3 = NetworkUtils.getDefaultGatewayAddress();
            Intrinsics.checkNotNullExpressionValue(str3, "getGatewayAddress(...)");
            str2 = str3;
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        if (str2.length() == 0) {
            return str;
        }
        return str2;
    }
}
