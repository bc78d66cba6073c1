/*
 * Holds HTTP headers in a HashMap keyed by the exact name string, so lookups are case-sensitive.
 * getHeader returns the empty string for a missing or empty value, never null, and the content
 * helpers build on it.
 */
package dns;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HttpHeaders {

	public static final Companion companion = new Companion((DefaultConstructorMarker) null);
	private final Map headers = new HashMap();

	private final String getHeaderValue(String key) {
		String value = (String) this.headers.get(key);
		if (value != null && value.length() > 0) {
			;
		} else {
			value = "";
		}

		return value;
	}

	public final void setHeader(String key, String value) {
		Intrinsics.checkNotNullParameter(key, "key");
		Intrinsics.checkNotNullParameter(value, "value");
		this.headers.put(key, value);
	}

	public final String getHeader(String key) {
		Intrinsics.checkNotNullParameter(key, "key");
		return this.getHeaderValue(key);
	}

	/**
	 * Returns the live map, not a copy; changes made through it affect later lookups.
	 */
	public final Map getHeaders() {
		return this.headers;
	}

	/**
	 * A missing, empty or non-numeric value gives 0, while "-5" parses to -5.
	 */
	public final int getContentLength() {
		String value = this.getHeader("Content-Length");
		int length = value.length();
		String lengthText = value;
		int contentLength = 0;
		if (length > 0) {
			try {
				contentLength = Integer.parseInt(lengthText);
			} catch (Exception e) {
			}
		}

		return contentLength;
	}

	public final String getContentType() {
		return this.getHeader("Content-Type");
	}

	public static final class Companion {
		public Companion(DefaultConstructorMarker $constructor_marker) {
			this();
		}

		private Companion() {
		}
	}
}
