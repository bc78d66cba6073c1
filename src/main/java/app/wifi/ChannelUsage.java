/*
 * Counts how many scan results fall on each channel frequency and writes those counts into a JSON
 * builder. The nested factory turns a scan list into a frequency-to-count map, and fromScanResults
 * and the shared factory instance both lead to it. Callers check hasCounts first, so an empty map
 * adds nothing to a report.
 */
package app.wifi;

import android.net.wifi.ScanResult;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import json.JsonBuilder;
import json.JsonSerializable;

/**
 * How many times each channel frequency appeared in a list of scan results.
 */
public final class ChannelUsage implements JsonSerializable {

	public static final class ChannelUsageFactory {
		private ChannelUsageFactory() {
		}

		public final ChannelUsage create(List<ScanResult> list) {
			// A null list gives an empty usage, so hasCounts returns false and callers skip the
			// channels field.
			if (list == null) {
				return new ChannelUsage(Collections.<Integer, Integer>emptyMap());
			}
			// Count the scan results per frequency, in order of first appearance.
			Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
			for (ScanResult result : list) {
				Integer frequency = result.frequency;
				Integer count = counts.get(frequency);
				// Example: frequencies 2412, 5180, 2412 give {2412=2, 5180=1}, with 2412 first
				// because the map keeps insertion order.
				counts.put(frequency, count == null ? 1 : count + 1);
			}
			return new ChannelUsage(counts);
		}
	}

	public static final ChannelUsageFactory factory = new ChannelUsageFactory();

	/**
	 * The constructor keeps the given map itself, so later changes to that map show up here.
	 */
	private final Map<Integer, Integer> frequencyCounts;

	public ChannelUsage(Map<Integer, Integer> frequencyToCount) {
		this.frequencyCounts = frequencyToCount;
	}

	public static final ChannelUsage fromScanResults(List<ScanResult> scanResults) {
		return factory.create(scanResults);
	}

	@Override
	public void serialize(JsonBuilder message) {
		for (Map.Entry<Integer, Integer> entry : frequencyCounts.entrySet()) {
			// Writes one object per map entry, in the map's iteration order, each under the key
			// "e" with frequency and count fields.
			message.putObject("e", new JsonBuilder().putInt("frequency", ((Number) entry.getKey()).intValue())
					.putInt("count", ((Number) entry.getValue()).intValue()));
		}
	}

	public final boolean hasCounts() {
		return !frequencyCounts.isEmpty();
	}
}
