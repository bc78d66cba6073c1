package com.tm.util;

/**
 * Turns a digest into lower-case hex text, two characters per byte.
 */
public final class DigestEncoder {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private DigestEncoder() {
	}

	public static String encode(byte[] digest) {
		char[] text = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			int b = digest[i] & 0xFF;
			text[i * 2] = HEX[b >>> 4];
			text[i * 2 + 1] = HEX[b & 0x0F];
		}
		return new String(text);
	}
}
