package app.device;

import json.JsonBuilder;

/**
 * The device's public (client) IP address as last fetched from the backend.
 */
public interface ClientIpInfo {

	/** Time of the last successful fetch; 0 while none succeeded. */
	long getLastUpdate();

	/** The address and the time it was fetched. */
	JsonBuilder toJson();
}
