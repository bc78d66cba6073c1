package location;

import android.location.Location;

import json.JsonBuilder;

/**
 * One accepted location fix with the environment report taken at that moment and, for fixes of
 * the network provider, the Wi-Fi report.
 */
public class LocationRecord {

	private final Location location;
	private final JsonBuilder environment;
	private final JsonBuilder wifi;

	public LocationRecord(Location location, JsonBuilder environment, JsonBuilder wifi) {
		this.location = location;
		this.environment = environment;
		this.wifi = wifi;
	}

	/**
	 * Appends {@code e{ts{..}lat{..}lon{..}[acc{..}]p{..}<environment>[wifi{..}]}}.
	 */
	public void appendTo(StringBuilder sb) {
		JsonBuilder entry = new JsonBuilder()
				.putTimestamp("ts", location.getTime())
				.putDouble("lat", location.getLatitude())
				.putDouble("lon", location.getLongitude());
		if (location.hasAccuracy()) {
			entry.putInt("acc", (int) location.getAccuracy());
		}
		entry.putString("p", location.getProvider());
		if (environment != null) {
			entry.putAll(environment);
		}
		if (wifi != null) {
			entry.putObject("wifi", wifi);
		}
		sb.append(new JsonBuilder().putObject("e", entry));
	}
}
