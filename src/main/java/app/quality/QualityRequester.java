/*
 * Sends quality and speed-test lookups to feedback endpoints taken from the monitor's config and
 * hands the parsed JSON reply to a ResultListener. The public request methods build an encoded
 * query. startRequest then runs fetch on a new thread, which picks the URL by request type, uses
 * httpPost for network quality and httpGet otherwise, and reports onResult or, on any exception,
 * onFailure. Callbacks therefore arrive on that worker thread, not on the requester's.
 */
package app.quality;

import diag.report.ServerHelper;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;

import app.config.CoreConfig;

import org.json.JSONObject;

import netinfo.GeoLocator;

public class QualityRequester
{
	/**
	 * NETWORK_QUALITY yields an empty string here; requestNetworkQuality takes its query
	 * ready-made from its caller instead.
	 */
	private String buildQuery(double aLatitude, double aLongitude,
			RequestType aRequestType, String aSvcProvider, String aConnectionType)
	{
		String query = "";

		switch (aRequestType)
		{
			case NETWORK_QUALITY:
			{
				break;
			}

			case SPEEDTEST_OTHERS:
			{
				query = speedTestOthersQuery(aLatitude, aLongitude, aSvcProvider, aConnectionType);
				break;
			}

			case SPEEDTEST:
			{
				query = speedTestQuery(aLatitude, aLongitude);
				break;
			}
		}

		return query;
	}

	/**
	 * Builds semicolon-terminated key=value pairs: lat, lon and cc always, then it, pv, ct and ns
	 * only when given and non-empty, with text values lowercased. For example, lat 1.5 and lon 2.0
	 * with no country code give "lat=1.5;lon=2.0;cc=  ;" before encoding.
	 */
	private static byte[] buildParams(double aLatitude, double aLongitude, Integer aInternet,
			String aSvcProvider, String aConnectionType, String aNetworkType)
	{
		StringBuilder query = new StringBuilder();
		query.append("lat=").append(aLatitude).append(";");
		query.append("lon=").append(aLongitude).append(";");

		String countryCode = GeoLocator.getCountryCode();
		// A missing code, or one that is not two characters, is replaced by two spaces, so the cc
		// value is always two characters long.
		countryCode = countryCode != null && countryCode.length() == 2
			? countryCode
			: "  ";

		query.append("cc=").append(countryCode).append(";");

		if (aInternet != null)
		{
			query.append("it=").append(aInternet).append(";");
		}

		if (aSvcProvider != null && aSvcProvider.length() > 0)
		{
			query.append("pv=").append(aSvcProvider.toLowerCase()).append(";");
		}

		if (aConnectionType != null && aConnectionType.length() > 0)
		{
			query.append("ct=").append(aConnectionType.toLowerCase()).append(";");
		}

		if (aNetworkType != null && aNetworkType.length() > 0)
		{
			query.append("ns=").append(aNetworkType.toLowerCase()).append(";");
		}

		return DataCodec.encodeBase64WithHash(query.toString());
	}

	private static String speedTestQuery(double aLatitude, double aLongitude)
	{
		return "?" + new String(buildParams(aLatitude, aLongitude, null, null, null, null));
	}

	private static String speedTestOthersQuery(double aLatitude, double aLongitude,
			String aSvcProvider, String aConnectionType)
	{
		return "?" + new String(buildParams(aLatitude, aLongitude, null, null, aSvcProvider, aConnectionType));
	}

	private static void fetch(RequestType aRequestType, String aQuery, int aTimeout, ResultListener aResponse)
	{
		try
		{
			// Without a config no URL can be built, so the request ends with no listener call.
			CoreConfig config = RoMonitor.getConfig();
			if (config == null)
			{
				return;
			}

			String url = null;

			switch (aRequestType)
			{
				case NETWORK_QUALITY:
				{
					url = config.getFbkApp() + config.getFeedbackUrl() + "a";
					break;
				}

				case SPEEDTEST_OTHERS:
				{
					url = config.getFbkSpeedOthers() + config.getFeedbackUrl() + "sr2";
					break;
				}

				case SPEEDTEST:
				{
					url = config.getFbkQos() + config.getFeedbackUrl() + "s2";
					break;
				}
			}

			if (url == null)
			{
				return;
			}

			byte[] data;

			// Network quality is the only type sent with httpPost; both speed-test types use
			// httpGet.
			if (aRequestType == RequestType.NETWORK_QUALITY)
			{
				data = ServerHelper.httpPost(url, aQuery, aTimeout);
			}
			else
			{
				data = ServerHelper.httpGet(url, aQuery, aTimeout);
			}

			// A null or empty reply produces no callback at all. Only a non-empty body is
			// unescaped, parsed and passed to onResult.
			if (data != null && data.length > 0)
			{
				String jsonStr = new String(data);
				jsonStr = DataCodec.unescapeJson(jsonStr);

				JSONObject json = new JSONObject(jsonStr);
				aResponse.onResult(json);
			}
		}
		catch (Exception e)
		{
			// Any exception, including a JSON parse error or one thrown inside onResult itself, is
			// logged and turned into onFailure.
			RoMonitor.logException(e);
			aResponse.onFailure();
		}
	}

	private static void startRequest(final String aQuery, final RequestType aRequestType,
			final ResultListener aResponse, final int aTimeout)
	{
		// Each request gets its own new thread, so fetch and every listener callback run off the
		// caller's thread.
		new Thread(() -> fetch(aRequestType, aQuery, aTimeout, aResponse)).start();
	}

	static void requestNetworkQuality(ResultListener aResponse, String aQuery)
	{
		// Passes -1 as the timeout, as requestSpeedTestOthers does; only requestSpeedTest forwards
		// a caller-chosen timeout.
		startRequest(aQuery, RequestType.NETWORK_QUALITY, aResponse, -1);
	}

	public void requestSpeedTest(ResultListener aResponse, double aLatitude, double aLongitude, int aTimeout)
	{
		String query = buildQuery(aLatitude, aLongitude, RequestType.SPEEDTEST, null, null);
		startRequest(query, RequestType.SPEEDTEST, aResponse, aTimeout);
	}

	public void requestSpeedTestOthers(ResultListener aResponse, double aLatitude, double aLongitude,
			String aProvider, String aConnectionType)
	{
		String query = buildQuery(aLatitude, aLongitude, RequestType.SPEEDTEST_OTHERS, aProvider, aConnectionType);
		startRequest(query, RequestType.SPEEDTEST_OTHERS, aResponse, -1);
	}

	public interface ResultListener
	{
		void onFailure();

		void onNoResult();

		void onResult(JSONObject json);
	}

	/**
	 * CallbackDispatcher calls onQualityUpdated only on listeners of this subtype.
	 */
	public interface QualityListener extends ResultListener
	{
		void onQualityUpdated(QualityScores scores);
	}

	public enum RequestType
	{
		SPEEDTEST,
		SPEEDTEST_OTHERS,
		NETWORK_QUALITY
	}
}
