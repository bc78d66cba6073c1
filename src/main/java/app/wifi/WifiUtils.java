package app.wifi;

import app.config.CoreConfig;
import com.tm.monitoring.RoMonitor;

/**
 * Static WiFi helpers: frequency-to-channel conversion and SSID masking controlled by the config.
 */
public abstract class WifiUtils {

	/** @return the 2.4/5 GHz channel number for the given frequency in MHz, or -1 if unknown. */
	public static int frequencyToChannel(int frequency) {
		if (frequency >= 2412 && frequency <= 2484) {
			// Example: 2412 gives 1, 2437 gives 6.
			return frequency == 2484 ? 14 : (frequency - 2412) / 5 + 1;
		} else if (frequency >= 5170 && frequency <= 5825) {
			// Example: 5180 gives 36, 5825 gives 165.
			return (frequency - 5170) / 5 + 34;
		} else {
			return -1;
		}
	}

	/**
	 * Applies the configured SSID filter: when the SSID matches one of the configured prefixes,
	 * returns the configured mask (or the unquoted SSID if no mask is set), otherwise an empty
	 * string.
	 */
	public static String filterSsid(String ssid) {
		CoreConfig config = RoMonitor.getConfig();
		return matchPrefix(ssid, config.getWifiSsidFilter(), config.getWifiSsidMask());
	}

	/**
	 * Returns {@code mask} if the unquoted {@code ssid} starts with one of {@code prefixes}, or the
	 * unquoted SSID itself when {@code mask} is empty; otherwise an empty string. Null/empty input
	 * yields an empty string.
	 */
	static String matchPrefix(String ssid, String[] prefixes, String mask) {
		if (ssid == null || ssid.length() < 1) {
			return "";
		}
		// Prefixes are compared against the trimmed, unquoted name.
		ssid = stripQuotes(ssid.trim());
		String matched = "";
		if (prefixes != null && prefixes.length > 0) {
			for (String match : prefixes) {
				// The first matching prefix wins; an empty prefix matches every SSID.
				if (ssid.startsWith(match)) {
					matched = ssid;
					break;
				}
			}
		}
		// Example with prefixes {"Corp"}: "\"CorpNet\"" gives mask "X" when set and "CorpNet" when
		// the mask is empty, while "Home" gives "".
		return (mask != null && mask.length() > 0 && matched.length() > 0) ? mask : matched;
	}

	/** Strips a leading and trailing double quote, as Android wraps SSIDs like "name". */
	private static String stripQuotes(String ssid) {
		if (ssid.startsWith("\"")) {
			ssid = ssid.substring(1);
		}
		if (ssid.endsWith("\"")) {
			ssid = ssid.substring(0, ssid.length() - 1);
		}
		return ssid;
	}
}
