/*
 * Gets two byte payloads through DataCodec on a background AsyncTask, parses data-volume entries
 * from the JSON into DataItem records in a shared list, and builds a StoredMessage for each
 * record. start creates and runs the task, and cancel stops it if one exists. Quick-check entries
 * are added before tariff entries, and reporting runs only when the list is non-empty. The static
 * availability check combines an app config flag with the current SIM and cellular state.
 */
package com.ixvoza.speedtest;

import android.os.AsyncTask;
import android.util.Base64;

import com.tm.util.DataCodec;
import com.tm.util.StoredMessage;
import com.ixvoza.app.BaseApp;

import app.device.NetworkOperatorInfo;
import logging.Logger;
import netinfo.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TariffInfoLoader
{

	private enum RoamingZone
	{
		NATIONAL, INTERNATIONAL, EUROPE, MEINCALLYA, UNKNOWN
	}

	/**
	 * The defaults mark values absent from the JSON: -1 for the counts, empty strings, and the
	 * UNKNOWN zone.
	 */
	private static class DataItem
	{
		String description;

		String unit;

		int total;

		int used;

		RoamingZone type;

		DataItem()
		{
			this.description = "";
			this.unit = "";
			this.total = -1;
			this.used = -1;
			this.type = RoamingZone.UNKNOWN;
		}

		/**
		 * The description is Base64-encoded so its text cannot break the brace-delimited layout,
		 * and the zone is written as its ordinal, so reordering RoamingZone changes the output.
		 */
		@Override
		public String toString()
		{
			// @formatter:off
			StringBuilder sb = new StringBuilder(512)
					.append("desc{").append(Base64.encodeToString(description.getBytes(), Base64.NO_WRAP)).append("}")
					.append("total{").append(String.valueOf(total)).append("}")
					.append("used{").append(String.valueOf(used)).append("}")
					.append("unit{").append(unit).append("}")
					.append("type{").append(type.ordinal()).append("}")
			;
			// @formatter:on
			return sb.toString();
		}
	}

	private AsyncTask task;
    /**
     * Raw list shared by both parsers and reportItems; it is filled on the background thread and
     * is not cleared anywhere in this class, so a repeated start adds to the earlier entries.
     */
    private List items;

	interface LoadListener
	{
	}

	TariffInfoLoader()
	{
		this(null);
	}

	TariffInfoLoader(LoadListener listener)
	{
		this.items = new ArrayList();
    }
	

    private RoamingZone parseRoamingZone(String desc){
        RoamingZone roamingZone = RoamingZone.UNKNOWN;
        // Locale.ROOT keeps the lower-casing independent of the device locale, and the first match
        // wins, so text containing both "national" and "europa" yields NATIONAL.
        desc = desc.toLowerCase(Locale.ROOT).trim();
        if(desc.contains("national"))
            roamingZone = RoamingZone.NATIONAL;
        else if(desc.contains("ausland"))
            roamingZone = RoamingZone.INTERNATIONAL;
        else if(desc.contains("europa"))
            roamingZone = RoamingZone.EUROPE;
        return roamingZone;
    }

    private static boolean isQuickCheckNetwork()
    {
        NetworkOperatorInfo networkOperatorInfo = NetworkUtils.getCurrentSimInfo();
        // Requires an active cellular connection and a SIM whose MCC equals 262 and whose MNC
        // equals 2.
        return NetworkUtils.isCellularConnected() && networkOperatorInfo.getMcc() == 262 && networkOperatorInfo.getMnc() == 2;
    }

    public static boolean isQuickCheckAvailable()
    {
        // The config flag is checked first, so the SIM and network state are queried only when it
        // is set.
        return BaseApp.getAppConfig().isQuickCheckEnabled() && isQuickCheckNetwork();
    }


	/**
	 * Tags are numbered from 0 in list order; an exception is logged and skips the remaining
	 * items.
	 */
	private void reportItems(List<DataItem> items)
	{
		try
		{
			int n = 0;
			Iterator<DataItem> it = items.iterator();
			while (it.hasNext())
			{
				DataItem item = it.next();
				StoredMessage msgObj = new StoredMessage();
				msgObj.tag = "vfTi_" + n;
				msgObj.payload = item.toString();
				msgObj.markNonPersistent();
				n++;
			}
		}
		catch (Exception ex)
		{
			Logger.error(ex);
		}
	}

	public void cancel()
	{
		// Does nothing if start was never called; passing true allows the running background work
		// to be interrupted.
		if (task != null)
			task.cancel(true);
	}

	void start()
	{
		task = new AsyncTask()
		{
			// These payloads are kept on the task so that processResponses can read what
			// doInBackground stored.
			byte[] quickCheckBytes = null;

			byte[] subscriberBytes = null;

			private void processResponses()
			{
				JsonParser parser = new JsonParser();

				// Null or empty payloads are skipped, so one empty response does not prevent the
				// other from being parsed.
				if (quickCheckBytes != null && quickCheckBytes.length > 0)
					parser.parseQuickCheck(quickCheckBytes);

				if (subscriberBytes != null && subscriberBytes.length > 0)
					parser.parseTariffInfo(subscriberBytes);
				if (!items.isEmpty())
					reportItems(items);
			}

			@Override
			protected Object doInBackground(Object[] params)
			{
				// The same timeout goes to both DataCodec calls, which run one after the other.
				int timeout = 5000;

				String urlQuickCheck = "https://beta.operator.example/selfservice/quickcheck.xml";
				String urlSubscriber = "https://beta.operator.example/cycc-json/json/getSubscriber.do?=";
				quickCheckBytes = DataCodec.encodeWithMode(urlQuickCheck, timeout);
				subscriberBytes = DataCodec.encodeWithMode(urlSubscriber, timeout);

				// Parsing and reporting happen here, off the main thread, which leaves
				// onPostExecute with nothing to do.
				processResponses();
				return null;
			}

			@Override
			protected void onPostExecute(Object o)
			{
			}
		};

		task.execute();
	}

	private class JsonParser
	{
		void parseTariffInfo(byte[] rawXML)
		{
			try
			{
				// The bytes are decoded with the platform default charset, and a missing
				// tariffInfo or bookedTariff key ends parsing without adding an item.
				JSONObject jo = new JSONObject(new String(rawXML));
				if (!jo.has("tariffInfo"))
					return;
				jo = jo.getJSONObject("tariffInfo");
				if (!jo.has("bookedTariff"))
					return;
				jo = jo.getJSONObject("bookedTariff");
				DataItem item = new DataItem();
				// Items from this response are always tagged MEINCALLYA with unit B; absent volume
				// keys keep -1, while present but non-numeric values become 0.
				item.type = RoamingZone.MEINCALLYA;
				if (jo.has("label"))
					item.description = jo.optString("label");
				if (jo.has("volumeMax"))
					item.total = jo.optInt("volumeMax", 0);
				if (jo.has("volumeUsed"))
					item.used = jo.optInt("volumeUsed", 0);
				item.unit = "B";

				if(items != null)
					items.add(item);
			}
			catch (JSONException ex)
			{
				Logger.error(ex);
			}
		}

		void parseQuickCheck(byte[] rawXML)
		{
			try
			{
				JSONObject jo = new JSONObject(new String(rawXML));
				if (!jo.has("quickcheck"))
					return;
				jo = jo.getJSONObject("quickcheck");
				if (jo == null)
					return;
				if (!jo.has("packageGroup"))
					return;
				JSONArray jPkgGroups = jo.getJSONArray("packageGroup");

				if (jPkgGroups.length() > 0)
				{
					for (int i = 0; i < jPkgGroups.length(); i++)
					{
						String desc = "";
						jo = jPkgGroups.getJSONObject(i);
						// Only package groups with both keys whose description equals "daten",
						// ignoring case, are read.
						if (!jo.has("package") || !jo.has("description"))
							continue;

						desc = jo.optString("description", "");
						desc = desc.toLowerCase();
						if (!desc.equals("daten"))
							continue;

						JSONArray jPackagers = jo.optJSONArray("package");
						if (jPackagers != null && jPackagers.length() > 0)
						{
							for (int j = 0; j < jPackagers.length(); j++)
							{
								jo = jPackagers.getJSONObject(j);
								// Each package that has a total becomes one item; a non-numeric
								// total falls back to -1.
								if (jo == null || !jo.has("total"))
									continue;
								DataItem item = new DataItem();
								item.total = jo.optInt("total", -1);
								if (jo.has("description"))
								{
									// The description both sets the item text and picks the zone
									// through parseRoamingZone.
									desc = item.description = jo.optString("description", "");
									item.type = parseRoamingZone(desc);
								}
								if (jo.has("unit"))
									item.unit = jo.optString("unit", "");
								if (jo.has("used"))
									item.used = jo.optInt("used", -1);

								items.add(item);
							}
						}
					}
				}
			}
			catch (JSONException ex)
			{
				// A JSONException stops the rest of this response, but items added before it stay
				// in the list.
				Logger.error(ex);
			}
		}
	}

} // end class
