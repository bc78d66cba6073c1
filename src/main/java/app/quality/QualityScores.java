/*
 * Holds a network-quality score set parsed from a JSON array whose entries carry a tag t, a value
 * m and a weight w. The scores are kept as weight/value pairs for cov, sig, data and voice.
 * request fetches fresh scores through QualityRequester and forwards every reply to a Handler.
 * save stores the reply's qos array Base64-encoded in a private file, load reads that file back
 * through the same parser, and parseFrom applies a reply directly.
 */
package app.quality;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Base64;

import com.tm.monitoring.RoMonitor;
import com.tm.util.ByteFileStore;
import com.tm.util.DataCodec;
import com.tm.util.DebugLog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import netinfo.GeoLocator;

import app.store.AppPrefs;

public class QualityScores
{
	private static final String FILE_NAME = "ro_fbk_qos.dat";

	/**
	 * Each array stays null until its tag is parsed, then holds the weight at index 0 and the
	 * value at index 1. Parsing overwrites but never clears, so a tag missing from a later array
	 * keeps its earlier pair.
	 */
	double[] covariance = null;
	double[] data = null;
	double[] voice = null;
	double[] signal = null;

	/**
	 * Builds c, k and t=a, plus lat and lon when a last location exists, then Base64-encodes the
	 * whole string without line wrapping. The key is the first 16 bytes of the SHA-1 hex bytes.
	 */
	private static String buildQueryString()
	{
		StringBuilder query = new StringBuilder();

		byte[] key = DataCodec.sha1HexBytes("APP_KEY_PLACEHOLDER".getBytes());
		byte[] keyCut = new byte[16];

		System.arraycopy(key, 0, keyCut, 0, 16);

		query.setLength(0);
		query.append("c=");

		String code = GeoLocator.getCountryCode();
		query.append(code);

		query.append("&k=");
		query.append(new String(keyCut));
		query.append("&t=a");

		Location location = RoMonitor.getLastLocation();
		if (location != null)
		{
			query.append("&lat=");
			// Locale.US keeps a dot as the decimal separator, and two decimals round the value, so
			// 48.1372 becomes 48.14.
			query.append(String.format(Locale.US, "%.2f", location.getLatitude()));
			query.append("&lon=");
			query.append(String.format(Locale.US, "%.2f", location.getLongitude()));
		}

		String qry = query.toString();

		try
		{
			qry = Base64.encodeToString(qry.getBytes(), Base64.NO_WRAP);

			query.setLength(0);
			query.append(qry);

			return query.toString();
		}
		catch (Exception e)
		{
			RoMonitor.logException(e);
		}

		// Reached only if encoding throws; request treats this empty string as a reason to stop
		// without any callback.
		return "";
	}

	private static boolean hasValidCountryCode()
	{
		String code = GeoLocator.getCountryCode();
		return code != null && code.length() == 2;
	}

	/**
	 * Returns true for any non-empty array, even if no tag matched. A missing m or w defaults to
	 * 0.
	 */
	private boolean parseScores(JSONArray aJSONArray) throws JSONException
	{
		if (aJSONArray != null && aJSONArray.length() != 0)
		{
			DebugLog.logVerbose("TMFeedbackQuality", "Parsing JSON::" + aJSONArray.toString());

			for (int i = 0; i < aJSONArray.length(); i++)
			{
				JSONObject obj = aJSONArray.getJSONObject(i);

				String tag = obj.optString("t", "");
				double mos = obj.optDouble("m", 0);
				double weight = obj.optDouble("w", 0);

				if (tag.equals("cov"))
				{
					covariance = new double[2];
					covariance[0] = weight;
					covariance[1] = mos;
					// Coverage stores one minus the value, so m 0.25 is kept as 0.75.
					covariance[1] = 1.0 - covariance[1];
				}

				if (tag.equals("sig"))
				{
					signal = new double[2];
					signal[0] = weight;
					signal[1] = mos;
				}

				if (tag.equals("data"))
				{
					data = new double[2];
					data[0] = weight;
					data[1] = mos;
				}

				if (tag.equals("voice"))
				{
					voice = new double[2];
					voice[0] = weight;
					voice[1] = mos;
				}
			}

			return true;
		}

		return false;
	}

	public double[] getCovariance()
	{
		return covariance;
	}

	public double[] getData()
	{
		return data;
	}

	public double[] getSignal()
	{
		return signal;
	}

	public double[] getVoice()
	{
		return voice;
	}

	public boolean hasScores()
	{
		return getCovariance() != null || getData() != null
				|| getSignal() != null  || getVoice() != null;
	}

	/**
	 * A missing file leaves the fields untouched. Decode or parse errors are only logged, keeping
	 * whatever pairs were set before the failure.
	 */
	public void load(Context aContext)
	{
		try
		{
			byte[] data = ByteFileStore.readFile(aContext, FILE_NAME);

			if (data == null)
			{
				return;
			}

			data = Base64.decode(data, Base64.NO_WRAP);

			String jsonStr = new String(data);

			JSONArray json = new JSONArray(jsonStr);
			parseScores(json);
		}
		catch (Exception e)
		{
			RoMonitor.logException(e);
		}
	}

	public void request(final CallbackDispatcher aDispatcher, final Handler aHandler, long aTs)
	{
		// The timestamp is stored before any check, so it is recorded even when the request stops
		// early.
		AppPrefs.setAppFeedbackTs(aTs);

		// Without a two-letter country code, only the dispatcher, if one is given, hears of the
		// failure; the Handler gets nothing.
		if (!hasValidCountryCode())
		{
			if (aDispatcher != null)
			{
				aDispatcher.dispatchFailure();
			}

			return;
		}

		String query = buildQueryString();
		if (query == null || query.length() <= 0)
		{
			return;
		}

		// Every outcome becomes message 19 on the Handler, moving it off the worker thread.
		// No-result and failure send an empty JSONObject, which has no qos key, so parseFrom
		// returns false for it.
		QualityRequester.ResultListener responder = new QualityRequester.ResultListener()
		{
			@Override
			public void onNoResult()
			{
				aHandler.obtainMessage(19, new JSONObject()).sendToTarget();
			}

			@Override
			public void onResult(JSONObject json)
			{
				aHandler.obtainMessage(19, json).sendToTarget();
			}

			@Override
			public void onFailure()
			{
				aHandler.obtainMessage(19, new JSONObject()).sendToTarget();
			}
		};

		QualityRequester.requestNetworkQuality(responder, query);
	}

	/**
	 * Keeps only the qos array, encoded the way load decodes it. A reply without qos throws inside
	 * the try and is only logged.
	 */
	public void save(JSONObject aJSON, Context aContext)
	{
		try
		{
			byte[] bytes = aJSON.getJSONArray("qos").toString().getBytes();

			bytes = Base64.encodeToString(bytes, Base64.NO_WRAP).getBytes();
			ByteFileStore.writeFile(aContext, bytes, FILE_NAME, 0);
		}
		catch (Exception e)
		{
			RoMonitor.logException(e);
		}
	}

	/**
	 * False when qos is absent, empty or malformed; an exception partway through may still have
	 * updated some pairs.
	 */
	public boolean parseFrom(JSONObject aJSON)
	{
		boolean result = false;

		try
		{
			if (aJSON.has("qos"))
			{
				result = parseScores(aJSON.getJSONArray("qos"));
			}
		}
		catch (Exception e)
		{
			RoMonitor.logException(e);
		}

		return result;
	}
}
