package usage.tracking;

import app.compat.ServiceRegistry;

/**
 * Creates the session's usage tracker on the platform's usage-statistics access.
 */
public final class UsageTrackerFactory {

	private UsageTrackerFactory() {
	}

	public static UsageTrackerBase create() {
		return new UsageTrackerBase(ServiceRegistry.getStorageProvider());
	}
}
