/*
 * Runs one ping through the command runner, parses its output with the parser and reverse-resolves
 * the replying address with the resolver, packing the outcome into a TracerouteResult. ping
 * chooses ping6 or ping and then stamps the parsed result with the requested TTL; pingLatency is
 * ping with TTL 255. Failures become placeholder results, except a null command output, which is
 * passed on as null.
 */
package ping;

import java.net.UnknownHostException;

import app.traceroute.TracerouteApi;
import kotlin.jvm.internal.Intrinsics;

public final class PingService implements PingRunner {
    private final PingOutputParser pingOutputParser;
    private final PingCommandRunner runtimeUtils;
    private final HostnameResolver hostnameUtils;

    public PingService(PingOutputParser pingOutputParser, PingCommandRunner runtimeUtils, HostnameResolver hostnameUtils) {
        Intrinsics.checkNotNullParameter(pingOutputParser, "pingOutputParser");
        Intrinsics.checkNotNullParameter(runtimeUtils, "runtimeUtils");
        Intrinsics.checkNotNullParameter(hostnameUtils, "hostnameUtils");
        this.pingOutputParser = pingOutputParser;
        this.runtimeUtils = runtimeUtils;
        this.hostnameUtils = hostnameUtils;
    }

    /* Parses raw ping output and builds a TracerouteResult.
     * Returns a "no response" result if the source address is shorter than 8 characters.
     */
    private TracerouteApi.TracerouteResult pingAndParse(String pingResult, boolean isIpv6) throws UnknownHostException {
            // Extract the responding address from the ping output
            // A missing address becomes an empty string
            String srcRaw = pingOutputParser.parseSourceAddress(pingResult, isIpv6);
            String src = srcRaw == null ? "" : srcRaw;

            // Source address must be non-empty and at least 8 characters long
            boolean hasValidSource = src.length() > 0 && src.length() >= 8;
            if (!hasValidSource) {
                // Hop -1 here is replaced by the TTL in ping's copy; latency stays -1.0.
                return new TracerouteApi.TracerouteResult(-1, -1.0d, src, null, "no response");
            }

            // Extract latency and resolve address to hostname (reverse DNS lookup)
            double latency = pingOutputParser.parseLatency(pingResult);
            // A failed lookup throws; ping catches it and discards the parsed latency.
            String hostname = hostnameUtils.lookupHostname(src);

            return new TracerouteApi.TracerouteResult(-1, latency, src, hostname, null);
    }

    @Override
    public TracerouteApi.TracerouteResult ping(String dst, int ttl, boolean isIpv6, int timeout) {
        Intrinsics.checkNotNullParameter(dst, "destination");
        // Empty or whitespace-only destinations run no command; a null one throws from the check
        // above.
        if (dst.length() == 0 || kotlin.text.StringsKt.isBlank(dst)) {
            return new TracerouteApi.TracerouteResult(-1, 0.0d, "", null, null);
        } else {
            // IPv6 destinations use ping6
            String pingResult;
            if (isIpv6) {
                // 1 is the waitTime argument, which ShellPingRunner places after -c, so one echo
                // request is sent.
                pingResult = runtimeUtils.runPing6(dst, ttl, 1, timeout);
            } else {
                pingResult = runtimeUtils.runPing(dst, ttl, 1, timeout);
            }

            TracerouteApi.TracerouteResult retVal = null;
            // Null means the runner found no binary; pingLatency turns this into a null latency.
            if (pingResult == null) {
                return null;
            } else {
                try {
                    if (pingResult.length() > 0) {
                        // Copy the parsed result with the requested TTL
                        TracerouteApi.TracerouteResult parsed = pingAndParse(pingResult, isIpv6);
                        retVal = parsed.copy(ttl, parsed.getLatency(), parsed.getHost(), parsed.getAddress(), parsed.getError());
                    } else {
                        // Empty output gives latency 0.0, unlike the -1.0 of an unparsable reply.
                        retVal = new TracerouteApi.TracerouteResult(-1, 0.0d, "", null, null);
                    }
                } catch (Exception e) {
                    // Any parse or DNS failure gives the same zero placeholder.
                    retVal = new TracerouteApi.TracerouteResult(-1, 0.0d, "", null, null);
                }

            }

            return retVal;
        }
    }

    @Override
    public Double pingLatency(String dst, boolean isIpv6, int timeoutSeconds) {
        Intrinsics.checkNotNullParameter(dst, "destination");
        // The result is non-null except when ping returns null, so callers can get -1.0 or 0.0 as
        // a latency.
        TracerouteApi.TracerouteResult result = ping(dst, 255, isIpv6, timeoutSeconds);
        return result != null ? Double.valueOf(result.getLatency()) : null;
    }
}
