/*
 * Reverse-resolves an address through InetAddress: getByName parses the literal or throws
 * UnknownHostException, and getHostName looks up the name, returning the address text when none is
 * found.
 */
package ping;

import java.net.InetAddress;
import java.net.UnknownHostException;

import kotlin.jvm.internal.Intrinsics;

/*
 * Resolves host names with InetAddress.getByName().
 */
public final class InetHostnameResolver implements HostnameResolver {
    @Override
    public String lookupHostname(String ip) throws UnknownHostException {
        Intrinsics.checkNotNullParameter(ip, "ip");
        InetAddress addr = InetAddress.getByName(ip);
        Intrinsics.checkNotNullExpressionValue(addr, "getByName(ip)");
        String hostName = addr.getHostName();
        Intrinsics.checkNotNullExpressionValue(hostName, "addr.hostName");
        return hostName;
    }
}
