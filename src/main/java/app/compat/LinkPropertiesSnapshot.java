/*
 * Holds a fixed copy of a link's DHCP server, DNS servers, search domains, proxy, interface name,
 * addresses, MTU, private DNS name and routes, as produced by LinkPropertiesMapper. Equality and
 * hashing cover all nine fields. Nullable fields are compared through Intrinsics.areEqual, which
 * treats two nulls as equal. Only the DNS server list and the route list are exposed through
 * getters.
 */
package app.compat;

import android.net.ProxyInfo;

import java.net.Inet4Address;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LinkPropertiesSnapshot {
    private final Inet4Address dhcpServerAddress;
    private final List dnsServers;
    private final String domains;
    private final ProxyInfo httpProxy;
    private final String interfaceName;
    private final List linkAddresses;
    private final int mtu;
    private final String privateDnsServerName;
    private final List routes;

    /**
     * The three lists must be non-null and are stored as given, not copied. The address, domains,
     * proxy, interface name and private DNS name may be null, and mtu is stored unchanged.
     */
    public LinkPropertiesSnapshot(Inet4Address dhcpServerAddress, List dnsServers, String domains, ProxyInfo httpProxy, String interfaceName, List linkAddresses, int mtu, String privateDnsServerName, List routes) {
        Intrinsics.checkNotNullParameter(dnsServers, "dnsServers");
        Intrinsics.checkNotNullParameter(linkAddresses, "linkAddresses");
        Intrinsics.checkNotNullParameter(routes, "routes");
        this.dhcpServerAddress = dhcpServerAddress;
        this.dnsServers = dnsServers;
        this.domains = domains;
        this.httpProxy = httpProxy;
        this.interfaceName = interfaceName;
        this.linkAddresses = linkAddresses;
        this.mtu = mtu;
        this.privateDnsServerName = privateDnsServerName;
        this.routes = routes;
    }

    /**
     * Returns the stored list itself, so if that list is mutable, changes made through it also
     * change this snapshot's equals and hashCode results.
     */
    public final List getDnsServers() {
        return this.dnsServers;
    }

    public final List getRoutes() {
        return this.routes;
    }

    /**
     * Compares fields in declaration order and returns false at the first mismatch. The lists
     * compare with their own equals, so for List implementations that follow the List contract,
     * element order matters.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LinkPropertiesSnapshot)) {
            return false;
        }
        LinkPropertiesSnapshot linkPropertiesSnapshot = (LinkPropertiesSnapshot) other;
        if (!Intrinsics.areEqual(this.dhcpServerAddress, linkPropertiesSnapshot.dhcpServerAddress)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.dnsServers, linkPropertiesSnapshot.dnsServers)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.domains, linkPropertiesSnapshot.domains)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.httpProxy, linkPropertiesSnapshot.httpProxy)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.interfaceName, linkPropertiesSnapshot.interfaceName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.linkAddresses, linkPropertiesSnapshot.linkAddresses)) {
            return false;
        }
        if (this.mtu != linkPropertiesSnapshot.mtu) {
            return false;
        }
        if (!Intrinsics.areEqual(this.privateDnsServerName, linkPropertiesSnapshot.privateDnsServerName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.routes, linkPropertiesSnapshot.routes)) {
            return false;
        }
        return true;
    }

    /**
     * Combines the fields in declaration order with the usual multiply-by-31 scheme and counts a
     * null field as 0. int arithmetic wraps silently on overflow. For example, raising mtu by 1
     * changes the result by 31 * 31 = 961, because mtu is added before the last two
     * multiplications.
     */
    @Override
    public int hashCode() {
        Inet4Address dhcpServerAddress = this.dhcpServerAddress;
        int hashCode = (((dhcpServerAddress == null ? 0 : dhcpServerAddress.hashCode()) * 31) + this.dnsServers.hashCode()) * 31;
        String domains = this.domains;
        int hashCode2 = (hashCode + (domains == null ? 0 : domains.hashCode())) * 31;
        ProxyInfo httpProxy = this.httpProxy;
        int hashCode3 = (hashCode2 + (httpProxy == null ? 0 : httpProxy.hashCode())) * 31;
        String interfaceName = this.interfaceName;
        int hashCode4 = (((((hashCode3 + (interfaceName == null ? 0 : interfaceName.hashCode())) * 31) + this.linkAddresses.hashCode()) * 31) + this.mtu) * 31;
        String privateDnsServerName = this.privateDnsServerName;
        return ((hashCode4 + (privateDnsServerName != null ? privateDnsServerName.hashCode() : 0)) * 31) + this.routes.hashCode();
    }

    @Override
    public String toString() {
        // The printed label is ROLinkProperties rather than the class name, followed by all nine
        // fields in declaration order.
        return "ROLinkProperties(dhcpServerAddress=" + this.dhcpServerAddress + ", dnsServers=" + this.dnsServers + ", domains=" + this.domains + ", httpProxy=" + this.httpProxy + ", interfaceName=" + this.interfaceName + ", linkAddresses=" + this.linkAddresses + ", mtu=" + this.mtu + ", privateDnsServerName=" + this.privateDnsServerName + ", routes=" + this.routes + ')';
    }
}
