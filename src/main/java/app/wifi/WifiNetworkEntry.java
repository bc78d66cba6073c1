/*
 * Holds one WiFi network's timestamp, BSSID and SSID (already masked by the caller), plus the scan
 * capabilities and saved configuration, both set after construction. toJson writes a "wai" object
 * that contains only the non-empty fields.
 */
package app.wifi;

import android.net.wifi.WifiConfiguration;

import json.JsonBuilder;

/**
 * A single WiFi network seen in a scan or among the configured networks.
 */
class WifiNetworkEntry {

	private final long			timestamp;
	private final String		bssid;
	private final String		ssid;
	/**
	 * An empty string means no capabilities were seen, and toJson leaves out cap.
	 */
	private String				capabilities	= "";
	private WifiConfiguration	configuration	= null;

	WifiNetworkEntry(long timestamp, String bssid, String ssid) {
		this.timestamp = timestamp;
		this.bssid = bssid;
		this.ssid = ssid;
	}

	JsonBuilder toJson() {
		// With both BSSID and SSID null, the entry writes empty JSON, even if capabilities or a
		// configuration were set.
		if (bssid != null || ssid != null) {
			JsonBuilder wi = new JsonBuilder();
			wi.putLong("t", timestamp);

			if (bssid != null && bssid.length() > 0) {
				wi.putString("bssid", bssid);
			}

			if (ssid != null && ssid.length() > 0) {
				wi.putString("ssid", ssid);
			}

			if (capabilities != null && capabilities.length() > 0) {
				wi.putString("cap", capabilities);
			}

			if (configuration != null && configuration.allowedKeyManagement.size() > 0) {
				// allowedKeyManagement is a BitSet whose text form looks like {1, 3}; removing the
				// braces leaves 1, 3.
				String keyManagementStr = configuration.allowedKeyManagement.toString();
				keyManagementStr = keyManagementStr.replace("{", "");
				keyManagementStr = keyManagementStr.replace("}", "");
				wi.putString("km", keyManagementStr);
			}

			return new JsonBuilder().putObject("wai", wi);
		}
		return new JsonBuilder();
	}

	void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}

	void setConfiguration(WifiConfiguration configuration) {
		this.configuration = configuration;
	}
}
