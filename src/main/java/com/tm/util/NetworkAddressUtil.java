/*
 * Formats the device's DNS servers and lists of IP addresses for text reports and JSON messages,
 * and classifies addresses as private or public. On SDK 21 and above, getDnsServers returns the
 * DNS servers of the first connected network; otherwise it returns an empty list. appendCurrentDns
 * passes that list to appendDnsIps. The private checks cover link-local, site-local and wildcard
 * addresses, plus unique-local addresses for IPv6, and firstPublicAddress uses them to skip
 * private entries.
 */
package com.tm.util;

import android.net.Network;
import android.net.NetworkInfo;

import com.tm.monitoring.RoMonitor;
import app.compat.LinkPropertiesSnapshot;
import app.compat.ServiceRegistry;
import json.JsonBuilder;
import platform.api.ConnectivityAccess;
import diag.report.ReportBuilder;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class NetworkAddressUtil {
    public static final NetworkAddressUtil INSTANCE = new NetworkAddressUtil();

    private NetworkAddressUtil() {
    }

    public static final void appendDnsIps(StringBuilder builder, Collection<? extends InetAddress> dnsIPs) {
        // An empty collection appends nothing, not even an empty dnsIP{} block.
        if(dnsIPs.isEmpty()) {
            return;
        } else {
            // The capacity is only a size hint of 16 characters per address.
            StringBuilder dnsBuilder = new StringBuilder(16 * dnsIPs.size());
            Iterator iterator = dnsIPs.iterator();
            if(iterator.hasNext()) {
                InetAddress dnsIP = (InetAddress)iterator.next();
                dnsBuilder.append(ReportBuilder.escapeSpecialChars(dnsIP.getHostAddress()));

                while(iterator.hasNext()) {
                    dnsIP = (InetAddress)iterator.next();
                    // Addresses after the first are joined with '#', each passed through
                    // escapeSpecialChars, so two servers give dnsIP{first#second}.
                    dnsBuilder.append("#").append(ReportBuilder.escapeSpecialChars(dnsIP.getHostAddress()));
                }
            }

            builder.append("dnsIP{");
            builder.append(dnsBuilder.toString());
            builder.append("}");
        }
    }

    /**
     * Returns the DNS servers of the first connected network that has link properties. When there
     * are no networks, no match, or an exception, it returns the result of kotlin.collections.CollectionsKt.emptyList().
     */
    private final List<InetAddress> getActiveDnsServers() {
        try {
            ConnectivityAccess connectivityProvider = ServiceRegistry.Companion.getConnectivityProvider();
            Network[] allNetworks = connectivityProvider.getAllNetworks();
            if(allNetworks == null) {
                return kotlin.collections.CollectionsKt.emptyList();
            }

            for(Network network : allNetworks) {
                NetworkInfo networkInfo = connectivityProvider.getNetworkInfo(network);
                // Networks without info or not connected are skipped. A connected network whose
                // link properties are null is also passed over, and the search moves to the next
                // one.
                if((networkInfo != null) && networkInfo.isConnected()) {
                    LinkPropertiesSnapshot linkProperties = connectivityProvider.getLinkProperties(network);
                    if(linkProperties != null) {
                        return linkProperties.getDnsServers();
                    }
                }
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }

        return kotlin.collections.CollectionsKt.emptyList();
    }

    public static final void appendCurrentDns(StringBuilder builder) {
        appendDnsIps(builder, INSTANCE.getDnsServers());
    }

    private static final String hostNameOrAddress(InetAddress address) {
        String name;
        try {
            // getHostName may resolve a name for the address; if it throws, the textual address is
            // used instead.
            name = address.getHostName();
        } catch (Exception e) {
            name = address.getHostAddress();
        }

        return name;
    }

    public static final void addAddresses(JsonBuilder message, List<? extends InetAddress> addresses, String rootKey) {
        // Passes mask 8, so the element key becomes "e".
        addAddressesWithKeyDefault(message, addresses, rootKey, null, 8, null);
    }

    public static final void addAddressesWithKey(JsonBuilder message, List<? extends InetAddress> addresses, String rootKey, String elementKey) {
        // Each address becomes its own object that maps elementKey to the escaped textual address,
        // and the list of these objects is stored under rootKey.
        message.putList(rootKey, (Collection)addresses, (kotlin.jvm.functions.Function1) it ->
                new JsonBuilder().put(elementKey, ReportBuilder.escapeSpecialChars(((InetAddress) it).getHostAddress())));
    }

    // Bit 8 of the mask selects the default element key "e".
    public static void addAddressesWithKeyDefault(JsonBuilder message, List addresses, String rootKey, String elementKey, int mask, Object unused) {
        if((mask & 8) != 0) {
            elementKey = "e";
        }

        addAddressesWithKey(message, addresses, rootKey, elementKey);
    }

    public final List<InetAddress> getDnsServers() {
        // Below SDK 21 no connectivity lookup is made.
        return ServiceRegistry.Companion.isSdkAtLeast(21) ? getActiveDnsServers() : kotlin.collections.CollectionsKt.emptyList();
    }

    public final boolean isPrivateIpv4(Inet4Address address) {
        return address.isLinkLocalAddress() || address.isSiteLocalAddress() || address.isAnyLocalAddress();
    }

    public final boolean isPrivateIpv6(Inet6Address address) {
        return address.isLinkLocalAddress() || address.isSiteLocalAddress() || address.isAnyLocalAddress() || this.isUniqueLocalIpv6(address);
    }

    public final boolean isPrivateAddress(InetAddress address) {
        // An address that is neither IPv4 nor IPv6 counts as public.
        return address instanceof Inet6Address ? this.isPrivateIpv6((Inet6Address)address) : (address instanceof Inet4Address ? this.isPrivateIpv4((Inet4Address)address) : false);
    }

    // fc00::/7
    public final boolean isUniqueLocalIpv6(Inet6Address address) {
        // Masking with 0xff turns the signed byte into 0..255. For example, fd00:: gives 0xfd =
        // 253, which passes, while fe80:: gives 254, which fails here and is caught by the
        // link-local check instead.
        int firstByte = address.getAddress()[0] & 0xff;
        return 252 <= firstByte && firstByte < 254;
    }

    public final String firstPublicAddress(List<? extends InetAddress> addresses) {
        Iterator iterator = addresses.iterator();

        InetAddress address;
        do {
            // An empty list, or one holding only private addresses, yields null.
            if(!iterator.hasNext()) {
                return null;
            }

            address = (InetAddress)iterator.next();
        } while(this.isPrivateAddress(address));

        String text = address.toString();
        // InetAddress.toString renders as host/literal. When the text contains '/', the literal
        // address is returned; otherwise hostNameOrAddress is used.
        return kotlin.text.StringsKt.contains(text, '/', false)?address.getHostAddress():hostNameOrAddress(address);
    }
}
