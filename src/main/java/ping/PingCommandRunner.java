/*
 * Contract for running IPv4 and IPv6 pings and returning their raw output text.
 */
package ping;

/*
 * Runs the ping commands.
 */
public interface PingCommandRunner {
    public String runPing(String dst, int ttl, int waitTime, int timeout);

    public String runPing6(String dst, int ttl, int waitTime, int timeout);
}
