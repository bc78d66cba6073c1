package device;

import app.device.ClientIpInfo;
import app.device.ClientIpProvider;
import app.scheduling.Schedulers;
import com.tm.monitoring.RoMonitor;
import diag.report.ServerHelper;
import json.JsonBuilder;
import netinfo.StorageInfo;

import java.nio.charset.StandardCharsets;

/**
 * Keeps the device's public (client) IP address, fetched from the configured remote-IP URL: once
 * when started and whenever the traceroute asks for a refresh. The URL's reply text is the
 * address. Without a URL nothing is fetched.
 */
public class PowerMonitor implements ClientIpProvider, ClientIpInfo {

	/** Connect and read timeout of one fetch. */
	private static final int TIMEOUT_MS = 10000;

	private final String remoteIpUrl;

	private volatile boolean started = false;

	private volatile String clientIp = "";

	private volatile long lastUpdate = 0L;

	public PowerMonitor(String remoteIpUrl) {
		this.remoteIpUrl = remoteIpUrl;
	}

	public void start() {
		started = true;
		refreshClientIp(null);
	}

	/** A fetch already running still stores its result, but no new one is started on its own. */
	public void stop() {
		started = false;
	}

	@Override
	public void refreshClientIp(RefreshCallback callback) {
		if (remoteIpUrl == null || remoteIpUrl.isEmpty()) {
			if (callback != null) {
				callback.onRefreshed(false);
			}
			return;
		}
		Schedulers.ioScheduler().execute(() -> {
			boolean success = fetch();
			if (callback != null) {
				callback.onRefreshed(success);
			}
		});
	}

	private boolean fetch() {
		try {
			byte[] reply = ServerHelper.httpGet(remoteIpUrl, "", TIMEOUT_MS);
			String ip = reply != null ? new String(reply, StandardCharsets.UTF_8).trim() : "";
			if (ip.isEmpty()) {
				return false;
			}
			clientIp = ip;
			lastUpdate = StorageInfo.getCurrentTimeMillis();
			return true;
		} catch (Exception e) {
			RoMonitor.logException(e);
			return false;
		}
	}

	public boolean isStarted() {
		return started;
	}

	@Override
	public long getLastUpdate() {
		return lastUpdate;
	}

	@Override
	public JsonBuilder toJson() {
		return new JsonBuilder()
				.putString("ip", clientIp)
				.putTime("ts", lastUpdate);
	}
}
