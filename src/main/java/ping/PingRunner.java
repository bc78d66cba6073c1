/*
 * Contract for a single ping: full hop result, or latency alone.
 */
package ping;

import app.traceroute.TracerouteApi;

public interface PingRunner {
    TracerouteApi.TracerouteResult ping(String dst, int ttl, boolean isIpv6, int timeout);
    Double pingLatency(String dst, boolean isIpv6, int timeoutSeconds);
}
