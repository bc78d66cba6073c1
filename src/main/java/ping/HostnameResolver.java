package ping;

import java.net.UnknownHostException;

/*
 * Resolves IP addresses to host names.
 */
public interface HostnameResolver {
    /**
     * Throws UnknownHostException when the address cannot be resolved.
     */
    String lookupHostname(String ip) throws UnknownHostException;
}
