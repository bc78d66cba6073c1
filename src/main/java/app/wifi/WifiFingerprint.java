package app.wifi;

import android.net.wifi.ScanResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiFingerprint {

	/** Keep track of a wireless network's signal level and bssid. */
	private class SignalEntry {

		private String	bssid;
		private int		level;
		/**
		 * 150 marks a network missing from one of the two scans; toString omits such entries.
		 */
		private final int ceiling	= 150;

		public SignalEntry(String bssid) {
			this.bssid = bssid;
			this.level = ceiling;
		}

		public SignalEntry(String bssid, int level) {
			this.bssid = bssid;
			// Levels arrive as absolute dBm and are clamped to 40..150; e.g. -30 dBm becomes 40
			// and -70 dBm stays 70.
			if (level < 40) {
				this.level = 40;
			} else if (level > ceiling) {
				this.level = ceiling;
			} else {
				this.level = level;
			}
		}

		public int getLevel() {
			return this.level;
		}

		@Override
		public String toString() {
			if (bssid != null && level != ceiling) {
				return bssid + "#" + level + "#";
			} else {
				return "";
			}
		}
	}

	private final double	logOfTwo	= Math.log(2);

	private final int		minLevel	= 40;
	private final int		maxLevel	= 150;

	private HashMap			previousSamples	= null;
	private HashMap			currentSamples	= null;
	private long			networkCount	= 0;

	public WifiFingerprint(List<android.net.wifi.ScanResult> scanList) {
		this.currentSamples = new HashMap();
		updateSamples(scanList);
		this.previousSamples = null;
	}

	/**
	 * Computes how much the current samples differ from the previous ones: the mean divergence
	 * of the normalized signal levels, scaled by 2000 and rounded to the nearest integer.
	 */
	private long computeChange() {

		if (this.currentSamples == null) {
			return 0;
		}

		// The first scan has nothing to compare against, so the change is 0.
		if (this.previousSamples == null) {
			return 0;
		}

		// Find the union of the samples keys:
		Set<String> ks = unionKeys(this.previousSamples.keySet(), this.currentSamples.keySet());

		HashMap<String, SignalEntry> cs = new HashMap<String, SignalEntry>(ks.size());
		HashMap<String, SignalEntry> ps = new HashMap<String, SignalEntry>(ks.size());

		for (String key : ks) {
			if (this.currentSamples.keySet().contains(key)) {
				cs.put(key, new SignalEntry(key, ((SignalEntry) this.currentSamples.get(key)).getLevel()));
			} else {
				// A network missing from one scan counts as the weakest level, 150.
				cs.put(key, new SignalEntry(key));
			}

			if (this.previousSamples.keySet().contains(key)) {
				ps.put(key, new SignalEntry(key, ((SignalEntry) this.previousSamples.get(key)).getLevel()));
			} else {
				ps.put(key, new SignalEntry(key));
			}
		}

		if (cs.size() != ps.size()) {
			return 0;
		}

		double change = 0;
		double cv;
		double pv;
		double mean;

		for (String key : cs.keySet()) {
			// Normalized as 40/level, so 40 maps to 1.0 and 150 to about 0.267; stronger signals
			// give larger values.
			cv = ((double) this.minLevel) / ((SignalEntry) cs.get(key)).getLevel();
			pv = ((double) this.minLevel) / ((SignalEntry) ps.get(key)).getLevel();
			mean = (cv + pv) / 2.0;

			// Example with one network at 40 then 80: cv=1, pv=0.5, mean=0.75, giving 0.415 -
			// 0.292 = 0.123. That is scaled by 2000 to 245.
			change += cv * (Math.log(cv / mean) / this.logOfTwo) + pv * (Math.log(pv / mean) / this.logOfTwo);
		}

		// Compute the average, scale by 2000 and round to nearest whole number:
		return Math.round(change / (double) cs.size() * 2000.0);
	}

	private HashMap copySamples(HashMap originalMap) {

		if (originalMap == null) {
			return null;
		}

		HashMap newMap = new HashMap();
		String key;

		for (Object value : originalMap.keySet()) {
			key = (String) value;
			newMap.put(key, new SignalEntry(key, ((SignalEntry) originalMap.get(key)).getLevel()));
		}

		return newMap;
	}

	/**
	 * Updates the samples with the latest wi-fi scan list. If the scan list is null, nothing
	 * happens.
	 * 
	 * @param scanList
	 */
	private void updateSamples(List<android.net.wifi.ScanResult> scanList) {

		if (scanList == null) {
			return;
		}

		this.previousSamples = null;
		// A null scan list returns earlier, leaving both maps untouched.
		this.previousSamples = copySamples(this.currentSamples);

		this.currentSamples = null;
		this.currentSamples = new HashMap();
		for (ScanResult r : scanList) {
			// For duplicate BSSIDs the last scan entry wins.
			this.currentSamples.put(r.BSSID, new SignalEntry(r.BSSID, Math.abs(r.level)));
		}

		this.networkCount = this.currentSamples.size();
	}

	/**
	 * Computes the set union of set A and B.
	 * 
	 * @param a
	 *            A set.
	 * @param b
	 *            A second set.
	 * 
	 * @return A unified set (A U B).
	 */
	private Set<String> unionKeys(Set<String> a, Set<String> b) {

		Set<String> union = new HashSet<String>();

		for (String s : a) {
			union.add(s);
		}

		for (String s : b) {
			if (!union.contains(s)) {
				union.add(s);
			}
		}

		return union;
	}

	/**
	 * Computes and returns a fingerprint for the latest samples.
	 */
	public String toFingerprint() {

		final String n = Long.toHexString(this.networkCount);
		long c = this.computeChange();

		// Capped so it fits two hex digits; e.g. 245 becomes "f5", giving "|3|f5" for three
		// networks.
		if (c > 255) {
			c = 255;
		}

		return "|" + n + "|" + Long.toHexString(c);
	}

	/**
	 * Computes and returns a score (0-100) for the current fingerprint.
	 */
	public long getScore() {
		double change = ((double) this.computeChange()) / 2000.0;
		long score;

		// Linear in the change: 0.01 scores 0 and 0.04 scores 100; e.g. a computeChange of 40 is
		// 0.02 and scores 33.
		score = Math.round(((change - 0.01) / 0.03) * 100.0);

		if (score < 0) {
			score = 0;
		}

		if (score > 100) {
			score = 100;
		}

		return score;
	}

	/**
	 * Updates the fingerprint's sample data with a new Wi-Fi scan result list.
	 * 
	 * @param scanList
	 */
	public void update(List<ScanResult> scanList) {
		updateSamples(scanList);
	}
}
