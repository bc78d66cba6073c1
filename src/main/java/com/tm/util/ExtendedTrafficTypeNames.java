package com.tm.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Names for the fixed Android system uids that TrafficTypeNames does not list itself. Like
 * TrafficTypeNames.names, the map is keyed by boxed Integer.
 */
public abstract class ExtendedTrafficTypeNames {

	private static final Map names = new HashMap();

	static {
		names.put(0, "system.android.root");
		names.put(1000, "system.android.system");
		names.put(1001, "system.android.radio");
		names.put(1002, "system.android.bluetooth");
		names.put(1010, "system.android.wifi");
		names.put(1012, "system.android.install");
		names.put(1014, "system.android.dhcp");
		names.put(1016, "system.android.vpn");
		names.put(1020, "system.android.mdnsr");
		names.put(1021, "system.android.gps");
		names.put(1027, "system.android.nfc");
		names.put(1051, "system.android.dns");
		names.put(1052, "system.android.dns_tether");
	}

	/**
	 * Null for a uid without a name here.
	 */
	public static String getTrafficName(int type) {
		return (String) names.get(type);
	}

	public static Map getNames() {
		return names;
	}
}
