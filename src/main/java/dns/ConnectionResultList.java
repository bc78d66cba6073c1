/*
 * Keeps HttpConnectionResult objects in insertion order; getResults returns the live list itself,
 * so a caller's changes show up here.
 */
package dns;

import java.util.ArrayList;
import java.util.List;

import app.connectivity.HttpConnectionResult;

public final class ConnectionResultList {
    private final List<HttpConnectionResult> results = new ArrayList<>(5);

    public void addResult(HttpConnectionResult stHttpConnectionResult) {
        results.add(stHttpConnectionResult);
    }
    public List<HttpConnectionResult> getResults() {
        return results;
    }
}
