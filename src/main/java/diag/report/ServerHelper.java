package diag.report;

import app.config.CoreConfig;
import com.tm.monitoring.RoMonitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP transport to the monitoring backend and the URL helpers used for its configured hosts.
 * Server URLs come from the core config; nothing here names a host.
 */
public final class ServerHelper {

	/** Listeners told about every upload, besides each request's own listener. */
	public static final List<UploadListener> listeners = new CopyOnWriteArrayList<>();

	/** Used when a caller passes no positive timeout. */
	private static final int DEFAULT_TIMEOUT_MS = 30000;

	private static final ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();

	private ServerHelper() {
	}

	public static void addListener(UploadListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Listeners for server replies are the upload listeners (see addListener). */
	public static void registerResponseListener(UploadListener listener) {
		addListener(listener);
	}

	/** Same as uploadAsync. */
	public static void send(UploadRequest request) {
		uploadAsync(request);
	}

	/** Runs the request on the upload thread (see UploadTask). */
	public static void uploadAsync(UploadRequest request) {
		uploadExecutor.execute(new UploadTask(request));
	}

	/**
	 * The server a message category goes to: the debug landing zone for debug messages, the
	 * regular landing zone otherwise.
	 */
	public static String buildRequestKey(int category) {
		CoreConfig config = RoMonitor.getCoreConfig();
		if (config == null) {
			return "";
		}
		return category == UploadRequest.CATEGORY_DEBUG ? config.getLzDebug() : config.getLz01();
	}

	/* ---- HTTP ---- */

	/**
	 * GETs url, with query appended after '?' when not empty, and returns the body.
	 *
	 * @param timeoutMs connect and read timeout; 0 or less uses the default
	 */
	public static byte[] httpGet(String url, String query, int timeoutMs) throws IOException {
		String target = (query == null || query.isEmpty()) ? url : url + (url.contains("?") ? "&" : "?") + query;
		HttpURLConnection connection = open(target, timeoutMs);
		try {
			connection.setRequestMethod("GET");
			return readBody(connection);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * POSTs data as UTF-8 text and returns the body.
	 *
	 * @param timeoutMs connect and read timeout; 0 or less uses the default
	 */
	public static byte[] httpPost(String url, String data, int timeoutMs) throws IOException {
		HttpURLConnection connection = open(url, timeoutMs);
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			byte[] body = (data != null ? data : "").getBytes(StandardCharsets.UTF_8);
			connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return readBody(connection);
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String url, int timeoutMs) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		int timeout = timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS;
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setUseCaches(false);
		return connection;
	}

	/** The response body; an HTTP error status throws with the status in the message. */
	private static byte[] readBody(HttpURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		if (status < 200 || status >= 300) {
			throw new IOException("HTTP " + status);
		}
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/* ---- URLs ---- */

	/**
	 * Resolves path against base as a browser would: "/x/" replaces the path of base, "42.task"
	 * is added after the last '/' of base. Falls back to concatUrlParts if either is malformed.
	 */
	public static String resolveUrl(String base, String path) {
		try {
			return new URI(base).resolve(path).toString();
		} catch (Exception e) {
			return concatUrlParts(base, path);
		}
	}

	/** Joins two parts with exactly one '/' between them. */
	public static String concatUrlParts(String first, String second) {
		if (first == null || first.isEmpty()) {
			return second;
		}
		if (second == null || second.isEmpty()) {
			return first;
		}
		boolean slashEnd = first.endsWith("/");
		boolean slashStart = second.startsWith("/");
		if (slashEnd && slashStart) {
			return first + second.substring(1);
		}
		if (!slashEnd && !slashStart) {
			return first + "/" + second;
		}
		return first + second;
	}

	/** Collapses repeated '/' in the path, keeping the "//" after the scheme. */
	public static String normalizeUrl(String url) {
		if (url == null) {
			return null;
		}
		int start = url.indexOf("://");
		start = start >= 0 ? start + 3 : 0;
		return url.substring(0, start) + url.substring(start).replaceAll("/{2,}", "/");
	}
}
