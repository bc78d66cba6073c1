/*
 * Builds a report on one HTTP exchange: the resolved remote address, the device's DNS server host
 * names, and a chosen subset of response headers. collectFromConnection or collectFromHeaders
 * fills the state. Both set rmIp, filter headers through isTrackedHeader and append DNS servers,
 * and toJsonObject then turns what has been gathered into JSON. Each collect call appends the DNS
 * entries again, so calling twice lists them twice.
 */
package dns;

import com.tm.monitoring.RoMonitor;
import com.tm.util.NetworkAddressUtil;
import json.JsonBuilder;
import kotlin.text.StringsKt;

import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HeaderReport {

	public static final Companion Companion = new Companion();

	/**
	 * isTrackedHeader keeps the headers on this list rather than dropping them; matching ignores
	 * case.
	 */
	private static final List<String> ignoredHeaders = Arrays.asList(new String[]{"X-NP-ST-Peer", "X-CDN-Pop", "X-CDN-Pop-IP", "X-CF1", "x-amz-cf-pop", "x-cache", "Server", "Via", "content-length"});

	private final List<String> dnsIps = new ArrayList();
	private final Map<String, String> headers = new HashMap();
	private String rmIp;

	public static final class Companion {
		private Companion() {
		}
	}

	public boolean containsIgnoreCase(Collection<String> collection, final String item) {
		boolean z = false;

		if (!(collection instanceof Collection) ||
				!((collection.isEmpty()))) {

			for (String element : collection) {
				if (StringsKt.equals(element, item, true)) {
					z = true;
					break;
				}
			}

		}

		return z;
	}

	/**
	 * True when the key is in ignoredHeaders or starts with "X-NP-", both checked without regard
	 * to case. For example, "X-Cache" and "x-np-id" pass and "Content-Type" does not. A null key
	 * gives false.
	 */
	public boolean isTrackedHeader(String headerKey) {
		if (headerKey != null) {
			if (!containsIgnoreCase(ignoredHeaders, headerKey) & !StringsKt.startsWith(headerKey, "X-NP-", true)) {
				return false;
			}
			return true;
		}
		return false;
	}

	private void putHeader(String headerKey, String headerValue) {
		if (!(headerValue == null || headerValue.length() == 0)) {
			headers.put(headerKey, headerValue);
		}
	}

	/**
	 * Uses the last value when a header repeats. A missing key or a null last entry gives "",
	 * which putHeader then discards.
	 */
	private String lastHeaderValue(Map<String, List<String>> map, String headerKey) {
		List<String> list = map.get(headerKey);

		if (list != null) {
			String lastVal = list.get(list.size() - 1);

			if (lastVal != null) {
				return lastVal;
			}
		}
		return "";
	}

	private void addDnsIps() {
		for (InetAddress server : NetworkAddressUtil.INSTANCE.getDnsServers())
			dnsIps.add(server.getHostName());
	}

	private void addHeaders(Map<String, String> headers) {
		for (Map.Entry headerEntry : headers.entrySet()) {
			String headerKey =  (String) headerEntry.getKey();
			String headerValue = (String) headerEntry.getValue();
			if (isTrackedHeader(headerKey))
				putHeader(headerKey, headerValue);
		}
	}

	private void addConnectionHeaders(Map<String, List<String>> headers) {
		for (String headerKey : headers.keySet()) {
			if (headerKey != null && isTrackedHeader(headerKey))
				putHeader(headerKey, lastHeaderValue(headers, headerKey));
		}
	}

	private void setRmIp(URL url) {
		rmIp = HostResolver.resolveHostAddress(url);
	}

	/**
	 * Any spelling of x-amz-cf-pop is written in lower case; other keys keep the case they arrived
	 * in.
	 */
	public String normalizeHeaderKey(String headerKey) {
		if (StringsKt.equals(headerKey, "x-amz-cf-pop", true))
			return "x-amz-cf-pop";

		return headerKey;
	}

	public JsonBuilder toJsonObject() {
		JsonBuilder hfields = new JsonBuilder();

		for (Map.Entry headerEntry : headers.entrySet()) {
			String headerKey =  (String) headerEntry.getKey();
			String headerValue = (String) headerEntry.getValue();

			hfields.putString(normalizeHeaderKey(headerKey), headerValue);
		}

		return new JsonBuilder().putString("rmIp", rmIp).putCollection("dnsIps", dnsIps, new HostConverter()).putObject("hfields", hfields);
	}

	/**
	 * A null connection returns before anything is recorded. A failure while reading the header
	 * fields is logged and skipped, and the DNS servers are still added.
	 */
	public void collectFromConnection(URL url, URLConnection urlConnection) {
		if (urlConnection == null) {
			return;
		}

		setRmIp(url);

		try {
			Map<String, List<String>> headers = urlConnection.getHeaderFields();
			addConnectionHeaders(headers);
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
		addDnsIps();
	}

	public void collectFromHeaders(URL url, HttpHeaders stHttpHeaders) {
		setRmIp(url);
		addHeaders(stHttpHeaders.getHeaders());
		addDnsIps();
	}
}
