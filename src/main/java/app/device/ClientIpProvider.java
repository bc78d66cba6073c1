package app.device;

/**
 * Source of the device's public (client) IP address as seen by the backend; the traceroute asks it
 * to refresh the address before a trace.
 */
public interface ClientIpProvider {

	/** Told whether the refresh succeeded. */
	interface RefreshCallback {
		void onRefreshed(boolean success);
	}

	/** Fetches the client IP again and then calls back. */
	void refreshClientIp(RefreshCallback callback);
}
