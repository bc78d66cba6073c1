/*
 * Derives host information from URLs: resolveHostAddress resolves the URL's host with the system
 * resolver and returns its textual IP address, and extractHost returns just the host part of a URL
 * string. Failures of the lookup and of the text fallback are logged through RoMonitor instead of
 * being thrown.
 */
package dns;

import com.tm.monitoring.RoMonitor;
import java.net.InetAddress;
import java.net.URL;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class HostResolver {
    public static final HostResolver INSTANCE = new HostResolver();

    private HostResolver() {
    }

    public static final String resolveHostAddress(URL url) {
        Intrinsics.checkNotNullParameter(url, "url");
        // Stays empty when resolution throws, so callers get "" rather than an exception.
        String result = "";
        try {
            InetAddress address = InetAddress.getByName(url.getHost());
            String hostAddress = address != null ? address.getHostAddress() : "";
            Intrinsics.checkNotNull(hostAddress);
            result = hostAddress;
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        return result;
    }

    public final String extractHost(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        String url_input = StringsKt.trim(url).toString();
        String host = "";
        try {
            URL parsed = new URL(url_input);
            host = parsed.getHost();
            Intrinsics.checkNotNullExpressionValue(host, "getHost(...)");
            return StringsKt.trim(host).toString();
        } catch (Exception e) {
            try {
                // Fallback for strings that are not valid URLs: the greedy pattern strips
                // everything through the last "://", then only the text before the first "/" is
                // kept, unless that slash is at index 0. For "myhost:8080/path" the result is
                // "myhost:8080".
                host = new Regex("^.*(://)").replace(url_input, "");
                int idx = StringsKt.indexOf(host, "/", 0, false);
                if (idx > 0) {
                    host = host.substring(0, idx);
                    Intrinsics.checkNotNullExpressionValue(host, "substring(...)");
                }
                return StringsKt.trim(host).toString();
            } catch (Exception e1) {
                RoMonitor.logException(e1);
                // Returns the original input, untrimmed.
                return url;
            }
        }
    }
}
