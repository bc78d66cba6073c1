/*
 * Contract for pulling latency and replying address out of ping output.
 */
package ping;

public interface PingOutputParser {
    double parseLatency(String input);
    String parseSourceAddress(String input, boolean isIpv6);
}
