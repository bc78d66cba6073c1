package diag.report;

import android.net.NetworkInfo;
import android.os.Build;

import app.cell.info.CdmaIdentityWrapper;
import app.cell.info.CellInfo2;
import app.cellinfo.CellIdentityWrapper;
import app.config.CoreConfig;
import com.tm.monitoring.MonitoringReportBuilder;
import com.tm.monitoring.RoMonitor;

import java.util.Date;

import json.JsonBuilder;
import netinfo.StorageInfo;

/**
 * Pieces of the report text sent with each message: the message header, the full report (header
 * plus the current environment) and small serializers for network and cell info.
 */
public final class ReportBuilder {

	private ReportBuilder() {
	}

	/**
	 * {@code hdr{v{1}ts{now}st{startup}...}}; with device set the device model, OS level, app and
	 * SDK versions follow.
	 */
	public static String buildHeader(boolean device, Date startup) {
		JsonBuilder header = new JsonBuilder()
				.putInt("v", 1)
				.putTimestamp("ts", StorageInfo.getCurrentTimeMillis())
				.putTimestamp("st", startup != null ? startup.getTime() : 0L);
		if (device) {
			header.putString("man", Build.MANUFACTURER)
					.putString("mod", Build.MODEL)
					.putInt("os", Build.VERSION.SDK_INT)
					.putInt("appv", RoMonitor.getAppVersionCode());
			CoreConfig config = RoMonitor.getCoreConfig();
			if (config != null) {
				header.putString("sdkv", config.getSdkVersionName());
			}
		}
		return new JsonBuilder().putObject("hdr", header).toString();
	}

	/** The header followed by the current environment report (envInit{...}). */
	public static String buildReport(boolean device, Date startup) {
		return buildHeader(device, startup)
				+ MonitoringReportBuilder.buildEnvReport(MonitoringReportBuilder.EnvPhase.INIT).toString();
	}

	/** Type, subtype, state and roaming of a network; empty when there is none. */
	public static JsonBuilder getNetworkInfo(NetworkInfo info) {
		JsonBuilder json = new JsonBuilder();
		if (info != null) {
			json.putInt("type", info.getType())
					.putInt("subtype", info.getSubtype())
					.putString("state", String.valueOf(info.getState()))
					.putBoolean("roaming", info.isRoaming())
					.putString("extra", escapeSpecialChars(info.getExtraInfo()));
		}
		return json;
	}

	/** Network type, operator and the cell's ids (cid/lac or CDMA bid/nid/sid). */
	public static JsonBuilder getCellInfo(CellIdentityWrapper cell) {
		JsonBuilder json = new JsonBuilder();
		if (cell == null) {
			return json;
		}
		json.putInt("nwt", cell.getNetworkType());
		if (cell.getOperator() != null) {
			json.putString("op", cell.getOperator().getMccMnc());
		}
		if (cell instanceof CellInfo2) {
			CellInfo2 gsm = (CellInfo2) cell;
			json.putLong("cid", gsm.getCid()).putInt("lac", gsm.getLac());
		} else if (cell instanceof CdmaIdentityWrapper) {
			CdmaIdentityWrapper cdma = (CdmaIdentityWrapper) cell;
			json.putInt("bid", cdma.getBasestationId())
					.putInt("nid", cdma.getNetworkId())
					.putInt("sid", cdma.getSystemId());
		}
		return json;
	}

	/** Braces in the text are replaced the way JsonWriter does, so they cannot end a field. */
	public static String escapeBraces(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("{", "#$b1$#").replace("}", "#$b2$#");
	}

	/** As escapeBraces, and control characters are written as \\uXXXX. */
	public static String escapeSpecialChars(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '{') {
				sb.append("#$b1$#");
			} else if (c == '}') {
				sb.append("#$b2$#");
			} else if (c <= 0x1f) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
