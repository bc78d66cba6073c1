/*
 * Holds the most recent WiFi connection state that WifiMonitor reports: the connection info, its
 * NetworkInfo state, the connected access point's frequency and the channel usage from a nearby
 * scan. update refreshes the channel usage and, if the connected BSSID shows up in the scan, the
 * frequency and signal level. reset only puts the state back to UNKNOWN and keeps every other
 * field.
 */
package app.wifi;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ConnectionSnapshot {
	public long					timestamp;
	public WifiInfoSnapshot		connection;
	public NetworkInfo.State	state		= NetworkInfo.State.UNKNOWN;
	private int					signalLevel	= -1;
	/**
	 * Stays -1 until update finds the connected BSSID in a scan.
	 */
	private int					frequency	= -1;
	private ChannelUsage		channels	= new ChannelUsage(Collections.<Integer, Integer>emptyMap());

	public final void reset() {
		this.state = NetworkInfo.State.UNKNOWN;
	}

	public final int getFrequency() {
		return this.frequency;
	}

	public final ChannelUsage getChannels() {
		return this.channels;
	}

	/**
	 * Takes the channel usage from the scan results and, if the connected BSSID is among them, its
	 * frequency and signal level.
	 */
	public final void update(List<ScanResult> scanResults, long scanTimestamp, long connectionTimestamp) {
		// Only a scan taken less than 300000 ms (five minutes) after the connection time is used;
		// a scan taken before it gives a negative difference and also passes.
		if (scanTimestamp - connectionTimestamp < 300000L) {
			this.channels = ChannelUsage.factory.create(scanResults);
			if (scanResults != null) {
				ScanResult match = null;
				for (ScanResult result : scanResults) {
					String connectedBssid = this.connection != null ? this.connection.getBssid() : null;
					// If connection is null, the BSSID is null, and Objects.equals then matches a
					// scan result whose BSSID is also null.
					if (Objects.equals(connectedBssid, result.BSSID)) {
						match = result;
						break;
					}
				}
				// With no match, frequency and signal level keep their earlier values.
				if (match != null) {
					this.frequency = match.frequency;
					this.signalLevel = match.level;
				}
			}
		}
	}
}
