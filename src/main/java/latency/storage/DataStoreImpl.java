package latency.storage;

import latency.scan.LatencyTestResults;

/**
 * In-memory store holding the results of the latest run.
 */
public final class DataStoreImpl implements DataStore {

	private volatile LatencyTestResults latest;

	@Override
	public void save(LatencyTestResults results) {
		this.latest = results;
	}
}
