/*
 * Copies a LinkProperties into a LinkPropertiesSnapshot whose fields are final. Values that every
 * level provides are read directly. The three newer values go through SafeEvaluator, each with a
 * getter function, a level and a fallback. The three lists are checked for null here, and the
 * snapshot constructor checks them again.
 */
package app.compat;

import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.ProxyInfo;
import android.net.RouteInfo;

import com.tm.util.SafeEvaluator;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class LinkPropertiesMapper {
    public static final LinkPropertiesSnapshot toSnapshot(LinkProperties $this$toSnapshot) {
        Intrinsics.checkNotNullParameter($this$toSnapshot, "<this>");
        // The DHCP server address uses level 30 and a null fallback, so this snapshot field may be
        // null. The private DNS name below likewise uses level 28 and null.
        Inet4Address dhcpServerAddress = (Inet4Address) SafeEvaluator.valueIfApiAtLeast($this$toSnapshot, 30, null, DhcpServerAddressGetter.INSTANCE);
        List<InetAddress> dnsServers = $this$toSnapshot.getDnsServers();
        Intrinsics.checkNotNullExpressionValue(dnsServers, "getDnsServers(...)");
        String domains = $this$toSnapshot.getDomains();
        ProxyInfo httpProxy = $this$toSnapshot.getHttpProxy();
        String interfaceName = $this$toSnapshot.getInterfaceName();
        List<LinkAddress> linkAddresses = $this$toSnapshot.getLinkAddresses();
        Intrinsics.checkNotNullExpressionValue(linkAddresses, "getLinkAddresses(...)");
        // The MTU getter yields a boxed Integer and the fallback is the int 0, so the result is
        // unboxed through Number rather than cast to Integer.
        int mtu = ((Number) SafeEvaluator.valueIfApiAtLeast($this$toSnapshot, 29, 0, MtuGetter.INSTANCE)).intValue();
        String privateDnsServerName = (String) SafeEvaluator.valueIfApiAtLeast($this$toSnapshot, 28, null, PrivateDnsNameGetter.INSTANCE);
        List<RouteInfo> routes = $this$toSnapshot.getRoutes();
        Intrinsics.checkNotNullExpressionValue(routes, "getRoutes(...)");
        return new LinkPropertiesSnapshot(dhcpServerAddress, dnsServers, domains, httpProxy, interfaceName, linkAddresses,
                mtu, privateDnsServerName, routes);
    }
}
