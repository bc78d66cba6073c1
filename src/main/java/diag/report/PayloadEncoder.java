package diag.report;

import android.util.Base64;

import app.store.TrafficCounters;
import com.tm.monitoring.RoMonitor;
import diag.report.UploadRequest.UploadType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import json.JsonBuilder;

/**
 * Turns report text into the message body and the stored form of queued messages and file
 * entries. Stored forms are gzip-compressed (text fields also Base64, NO_WRAP, so they fit a text
 * column); queued messages are also encrypted with the app's KeyCipher (key alias KEY_ALIAS).
 */
public final class PayloadEncoder {

	/** Key alias of the queued messages in the app's key store. */
	static final String KEY_ALIAS = "TxMessages";

	private PayloadEncoder() {
	}

	/**
	 * Builds the body of a message: the message type (addReport), the tx counters (addHeader), then
	 * the text. With compress set the body is sent as Base64 of its gzip form.
	 */
	public static String buildMessage(String data, boolean compress, boolean addReport, boolean addHeader,
			TrafficCounters stats, TxFlags flags, UploadType type) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (addReport && type != null) {
			sb.append(new JsonBuilder().putInt("mt", type.getCode()));
		}
		if (addHeader) {
			JsonBuilder tx = new JsonBuilder();
			if (flags != null) {
				tx.putInt("n", flags.getMessageNumber()).putInt("a", flags.getTxAttempted());
			}
			if (stats != null) {
				tx.putInt("s", stats.getTxSuccess()).putInt("f", stats.getTxFailed()).putInt("d", stats.getTxDropped());
			}
			sb.append(new JsonBuilder().putObject("tx", tx));
		}
		sb.append(data);
		String body = sb.toString();
		return compress ? Base64.encodeToString(encryptStorage(body.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP) : body;
	}

	/** Stored form of a text: Base64 (NO_WRAP) of its gzip-compressed UTF-8 bytes, encrypted by KeyCipher. */
	public static String encryptField(String text) throws IOException {
		try {
			return Base64.encodeToString(RoMonitor.getKeyCipher().encrypt(encryptStorage(text.getBytes(StandardCharsets.UTF_8)), KEY_ALIAS), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Reverses encryptField. */
	public static String decryptField(String stored) throws IOException {
		try {
			return new String(decryptStorage(RoMonitor.getKeyCipher().decrypt(Base64.decode(stored, Base64.NO_WRAP), KEY_ALIAS)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** gzip of the bytes. */
	public static byte[] encryptStorage(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		try {
			gzip.write(data);
		} finally {
			gzip.close();
		}
		return out.toByteArray();
	}

	/** Reverses encryptStorage. */
	public static byte[] decryptStorage(byte[] stored) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(stored));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = gzip.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			gzip.close();
		}
	}
}
