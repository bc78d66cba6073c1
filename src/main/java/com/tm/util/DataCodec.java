/*
 * Collects static helpers for hex and Base64 conversion, gzip, JSON extraction, integer packing
 * and a 64-bit CRC. The CRC and both keystream ciphers step one shift register: it shifts left and
 * XORs in crcPolynomial whenever the bit shifted out is set. The checksums start it from
 * crcInitial, and the ciphers start it from a key the caller passes in. The static block
 * precomputes a byte-at-a-time form of that register for applyCipherStream, while the other
 * methods step it bit by bit. Most failures are logged or swallowed and come back as null, empty
 * or fallback values.
 */
package com.tm.util;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.tm.monitoring.RoMonitor;
import diag.report.ServerHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DataCodec {

	private static long crcPolynomial = 0x42F0E1EBA9EA3693L;
	private static long crcInitial = -1L;
	private static long highBitMask = 0x8000000000000000L;

	/**
	 * Both tables are indexed by a register's top byte. crcTable holds the register after eight
	 * shifts starting from i << 56, and crcBitTable holds the eight bits shifted out, with the
	 * first one in the highest position.
	 */
	private static long[] crcTable = new long[256];
	private static byte[] crcBitTable = new byte[256];

	static {
		for (int i = 0; i < 256; ++i) {
			long check = (long) i << 56;
			byte bit = 0;

			for (int j = 0; j < 8; ++j) {
				bit <<= 1;
				if ((highBitMask & check) != 0) {
					bit |= 1;
					check = check << 1 ^ crcPolynomial;
				} else {
					check = check << 1;
				}
			}

			crcTable[i] = check;
			crcBitTable[i] = bit;
		}
	}

	/**
	 * Decodes the hex, XORs it with the keystream from seed and re-encodes it as uppercase hex.
	 * Running it again on the output with the same seed restores the original bytes, up to letter
	 * case.
	 */
	public static String xorEncodeToHex(String hex, long seed) {
		byte[] raw = hexToBytes(hex);
		xorWithKeystream(raw, 0, raw.length, seed);
		return toHexString(raw);
	}

	/**
	 * Each output byte is built from eight high bits of key as the register steps, most
	 * significant first. key is a local copy, so every call restarts from the value passed in.
	 */
	static void xorWithKeystream(byte[] buffer, int offset, int length, long key) {
		int end = offset + length;
		for (int i = offset; i < end; ++i) {
			byte keystreamByte = 0;
			for (int bit = 0; bit < 8; ++bit) {
				if ((highBitMask & key) != 0) {
					keystreamByte = (byte) ((keystreamByte << 1) | 1);
					key = key << 1 ^ crcPolynomial;
				} else {
					keystreamByte = (byte) (keystreamByte << 1);
					key = key << 1;
				}
			}
			buffer[i] ^= keystreamByte;
		}
	}

	public static JSONArray toJsonArray(Object[] values) {
		JSONArray json = new JSONArray();
		try {
			if (values != null) {
				json = new JSONArray(Arrays.asList(values));
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
		return json;
	}

	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	public static long packCoordinates(double latE6, double lonE6) {
		return packIntPair((int) (latE6 * 1E6), (int) (lonE6 * 1E6));
	}

	public static long packIntPair(int a, int b) {
		// b goes into the high 32 bits and a into the low 32. The mask stops a's sign extension
		// from overwriting b, so a = -1 and b = 1 give 0x00000001FFFFFFFF.
		return ((long) b) << 32 | a & 0xFFFFFFFFL;
	}

	/**
	 * The result is the first 16 bytes of sha1HexBytes, taken over the encoded text plus a fixed
	 * suffix, followed by the Base64 bytes. If that call returns fewer than 16 bytes, as its empty
	 * failure result does, arraycopy throws and null is returned.
	 */
	public static byte[] encodeBase64WithHash(String input) {
		byte[] encoded = Base64.encode(input.getBytes(), Base64.NO_WRAP);
		try {
			String hexHash = new String(encoded) + "01067";
			byte[] digest = sha1HexBytes(hexHash.getBytes());

			byte[] result = new byte[encoded.length + 16];
			System.arraycopy(digest, 0, result, 0, 16);
			System.arraycopy(encoded, 0, result, 16, encoded.length);
			return result;
		} catch (Exception ignored) {
			return null;
		}
	}


	/**
	 * Mode 0 reads input as hex, mode 1 as UTF-8, and any other mode uses the platform charset.
	 * The bytes are then reduced to a 16-digit lowercase hex CRC.
	 */
	public static String hashByMode(String input, int mode) {
		byte[] data;
		if (mode == 0) {
			data = hexToBytes(input);
		} else if (mode == 1) {
			try {
				data = input.getBytes("utf-8");
			} catch (UnsupportedEncodingException ex) {
				data = input.getBytes();
			}
		} else {
			data = input.getBytes();
		}

		return crc64Hex(data);
	}

	/**
	 * Data bits go in most significant first. The polynomial is XORed in when the incoming data
	 * bit differs from the register's outgoing high bit, and no final XOR is applied.
	 */
	private static String crc64Hex(byte[] data) {
		int length = data.length;
		long crc = crcInitial;
		for (int j = 0; j < length; ++j) {
			byte current = data[j];
			for (int bit = 0; bit < 8; ++bit) {
				boolean bitSet = (current & 0x80) != 0;
				current = (byte) (current << 1);
				boolean highSet = (highBitMask & crc) != 0;
				crc <<= 1;
				if (bitSet ^ highSet) {
					crc ^= crcPolynomial;
				}
			}
		}
		return String.format("%016x", crc);
	}

	public static String toHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		String alphabet = "0123456789ABCDEF";
		StringBuilder sb = new StringBuilder(2 * bytes.length);
		for (byte b : bytes) {
			// The masks are applied after the byte is widened to int, so negative bytes map
			// correctly: (byte) 0xA5 becomes "A5".
			sb.append(alphabet.charAt((0xF0 & b) >> 4)).append(alphabet.charAt(0xF & b));
		}
		return sb.toString();
	}

	/**
	 * Returns fallback if json is null, the key is absent or any element fails getInt. A failure
	 * is logged, and the elements already read are discarded.
	 */
	public static List optIntList(JSONObject json, String key, List fallback) {
		try {
			if (json != null && json.has(key)) {
				JSONArray array = json.getJSONArray(key);
				int length = array.length();
				List values = new ArrayList(length);
				for (int i = 0; i < length; ++i) {
					values.add(array.getInt(i));
				}
				return values;
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
		return fallback;
	}

	/**
	 * Runs the same register loop as crc64Hex over hex-decoded input but returns the raw long
	 * instead of formatted hex.
	 */
	public static long crc64OfHex(String hex) {
		byte[] data = hexToBytes(hex);
		int length = data.length;
		long crc = crcInitial;
		for (int j = 0; j < length; ++j) {
			byte current = data[j];
			for (int bit = 0; bit < 8; ++bit) {
				boolean bitSet = (current & 0x80) != 0;
				current = (byte) (current << 1);
				boolean highSet = (highBitMask & crc) != 0;
				crc <<= 1;
				if (bitSet ^ highSet) {
					crc ^= crcPolynomial;
				}
			}
		}
		return crc;
	}

	public static String[] optStringArray(JSONObject json, String key, String[] fallback) {
		try {
			if (json != null && json.has(key)) {
				JSONArray array = json.getJSONArray(key);
				int length = array.length();
				String[] values = new String[length];
				for (int i = 0; i < length; ++i) {
					values[i] = array.getString(i);
				}
				return values;
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
		return fallback;
	}

	public static String withPrefix(String value) {
		String prefix = RoMonitor.getAppPackageName();
		return prefix + "_" + value;
	}

	/**
	 * finish() must run before toByteArray so that the gzip trailer is included. On an exception,
	 * the bytes written so far are returned.
	 */
	public static byte[] gzipCompress(byte[] data) {
		if (data == null) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream(data.length);
		GZIPOutputStream gzip = null;
		try {
			gzip = new GZIPOutputStream(output);
			gzip.write(data);
			gzip.finish();
			return output.toByteArray();
		} catch (Exception ignored) {
		} finally {
			closeQuietly(output);
			closeQuietly(gzip);
		}
		return output.toByteArray();
	}

	public static byte[] gzipUncompress(byte[] data) {
		if (data == null) {
			return null;
		}

		ByteArrayInputStream input = new ByteArrayInputStream(data);
		// The capacity of ten times the input only presizes the buffer, which grows as needed. Any
		// failure, including corrupt data, is logged and yields null.
		ByteArrayOutputStream output = new ByteArrayOutputStream(data.length * 10);
		BufferedInputStream buffered = null;
		GZIPInputStream gzip = null;

		byte[] result = null;
		try {
			buffered = new BufferedInputStream(input);
			gzip = new GZIPInputStream(buffered);

			byte[] buffer = new byte[10000];
			int count;
			while ((count = gzip.read(buffer)) > 0) {
				output.write(buffer, 0, count);
			}
			result = output.toByteArray();
		} catch (Exception e) {
			DebugLog.logErrorDetail("RO.Tools", (Exception) e, "gzip_uncompress");
		} finally {
			closeQuietly(input);
			closeQuietly(output);
			closeQuietly(buffered);
			closeQuietly(gzip);
		}
		return result;
	}

	private static byte[] hexToBytes(String input) {
		int length = input.length();
		// Expects an even length, since an odd length makes charAt(k + 1) throw. Each two
		// characters form one byte, high nibble first, so "0aFF" becomes {0x0A, (byte) 0xFF}.
		byte[] result = new byte[length / 2];
		for (int k = 0; k < length; k += 2) {
			result[k / 2] = (byte) ((Character.digit(input.charAt(k), 16) << 4)
				+ Character.digit(input.charAt(k + 1), 16));
		}
		return result;
	}

	public static byte[] encodeDefault(String data) {
		return encodeWithMode(data, -1);
	}

	/**
	 * Any exception from httpGet is logged, and an empty array is returned instead of null.
	 * encodeDefault uses mode -1.
	 */
	public static byte[] encodeWithMode(String data, int mode) {
		byte[] encoded;
		try {
			encoded = ServerHelper.httpGet(data,
				"", mode);
		} catch (Exception e) {
			RoMonitor.logException(e);
			encoded = new byte[0];
		}

		return encoded;
	}

	public static String unescapeJson(String value) {
		// The order of the replacements matters: escaped quotes are unescaped first, then quotes
		// next to braces are dropped. The quoted text "{\"k\":1}" therefore becomes {"k":1}.
		return value.replace("\\\"", "\"").replace("\"{", "{").replace("}\"", "}");
	}

	public static byte[] sha1HexBytes(byte[] data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(data);
			byte[] hash = digest.digest();
			// Returns DigestEncoder's text for the SHA-1 digest as platform-charset bytes, or an
			// empty array on any failure.
			return DigestEncoder.encode(hash).getBytes();
		} catch (Exception _ex) {
			return new byte[0];
		}
	}

	/**
	 * The end is clamped to the buffer length. Each byte uses the key's top byte to look up eight
	 * keystream bits and the register's next state, so the output matches xorWithKeystream for the
	 * same key. Applying it twice with the same key restores the data.
	 */
	public static void applyCipherStream(byte[] buffer, int offset, int length, long key) {
		int end = Math.min(buffer.length, offset + length);
		for (int i = offset; i < end; i++) {
			int index = (int) ((key >> 56) & 0x00FF);
			key = (key << 8) ^ crcTable[index];
			byte current = buffer[i];
			buffer[i] = (byte) (current ^ crcBitTable[index]);
		}
	}

	public static void applyCipher(byte[] data, long seed) {
		if (data != null && data.length > 0) {
			applyCipherStream(data, 0, data.length, seed);
		}
	}

	/**
	 * Appends value as 4, 8 or 16 lowercase hex digits, the smallest width that fits. It returns
	 * header << 2 with the width code 1, 2 or 3 in the low two bits. Zero writes nothing and
	 * leaves the code at 0, and negative values are written as Long.MAX_VALUE. For example, value
	 * 300 with header 5 writes "012c" and returns 0x15.
	 */
	public static byte formatHexLength(Formatter formatter, long value, byte header) {
		if (value < 0) {
			value = Long.MAX_VALUE;
		}
		byte flags = (byte) (header << 2);
		if (value > 0L) {
			if (value <= 0xFFFFL) {
				flags = (byte) (flags | 0x01);
				formatter.format("%04x", value);
			} else if (value <= 0xFFFFFFFFL) {
				flags = (byte) (flags | 0x02);
				formatter.format("%08x", value);
			} else {
				flags = (byte) (flags | 0x03);
				formatter.format("%016x", value);
			}
		}
		return flags;
	}
}
