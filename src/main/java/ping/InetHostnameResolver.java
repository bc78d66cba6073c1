package ping;

import java.net.InetAddress;
import java.net.UnknownHostException;

import w9.m_2;

/*
 * Resolves host names with InetAddress.getByName().
 */
public final class InetHostnameResolver implements HostnameResolver {
    @Override
    public String lookupHostname(String ip) throws UnknownHostException {
        m_2.f(ip, "ip");
        // For a literal IP, getByName does no lookup. The reverse lookup happens in getHostName,
        // which blocks and returns the address text when no name is found.
        InetAddress addr = InetAddress.getByName(ip);
        m_2.e(addr, "getByName(ip)");
        String hostName = addr.getHostName();
        m_2.e(hostName, "addr.hostName");
        return hostName;
    }
}
