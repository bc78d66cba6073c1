/*
 * Keeps DnsRequestResult objects in insertion order; getResults returns the live list itself, not
 * a copy.
 */
package dns;

import java.util.ArrayList;
import java.util.List;

public final class RequestResultList {
    private final List<DnsRequestResult> results = new ArrayList<>(5);

    public void addResult(DnsRequestResult stHttpConnectionResult) {
        results.add(stHttpConnectionResult);
    }
    public List<DnsRequestResult> getResults() {
        return results;
    }
}
