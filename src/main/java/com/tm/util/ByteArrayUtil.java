package com.tm.util;

/**
 * Small helpers for raw byte data.
 */
public final class ByteArrayUtil {

	private ByteArrayUtil() {
	}

	/**
	 * Position of the first {@code value} at or after {@code from}, or -1 when there is none.
	 */
	public static int indexOf(byte[] data, int from, byte value) {
		for (int i = Math.max(from, 0); i < data.length; i++) {
			if (data[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Dotted IPv4 text of an address packed as Android's DhcpInfo packs it (first octet in the
	 * lowest byte). Example: 0x0101A8C0 gives "192.168.1.1".
	 */
	public static String toIpString(int address) {
		return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "."
				+ ((address >> 16) & 0xFF) + "." + ((address >> 24) & 0xFF);
	}
}
