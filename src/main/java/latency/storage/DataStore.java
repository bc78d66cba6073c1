package latency.storage;

import latency.scan.LatencyTestResults;

/**
 * Keeps the results of latency test runs.
 */
public interface DataStore {

	void save(LatencyTestResults results);
}
