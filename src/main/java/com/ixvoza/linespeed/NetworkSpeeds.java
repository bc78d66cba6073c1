/*
 * Loads the entry list from a bundled JSON asset through Gson and resolves entries by id, falling
 * back to a per-network-type default id when none was chosen. Load failures are logged and yield
 * an instance with an empty list.
 */
package com.ixvoza.linespeed;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import linespeed.FixedLineSpeedLookup;

import logging.Logger;

import app.support.AssetReader;

public class NetworkSpeeds
{
    public enum NetworkType
    {
        UNKNOWN, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_5G, WIFI
    }

    private static final String TAG = "NetworkSpeeds";

    private static final int SPEED_ID_4G = 0;
    private static final int SPEED_ID_5G = 17;

    private static final String NETWORK_SPEEDS_JSON = "networkspeeds.json";

    /**
     * Gson uses the private no-arg constructor, so if the JSON has no "entries" key this empty
     * list remains.
     */
    private List<NetworkSpeedEntry> entries = new ArrayList<>();

    private NetworkSpeeds()
    {
    }

    public static NetworkSpeeds load(final Context context)
    {
        try
        {
            // Any read or parse exception falls through to the empty instance below.
            return fromJson(AssetReader.readAsset(context.getAssets(), NETWORK_SPEEDS_JSON).toString());
        }
        catch(Exception e)
        {
            Logger.logError(e, "from: ");
        }

        return new NetworkSpeeds();
    }

    static NetworkSpeeds fromJson(final String json)
    {
        return new Gson().fromJson(json, NetworkSpeeds.class);
    }

    private NetworkSpeedEntry getEntryById(final int speedId)
    {
        return (NetworkSpeedEntry) FixedLineSpeedLookup.findById(entries, speedId);
    }

    static int indexOfEntry(final List<NetworkSpeedEntry> list, final int speedId)
    {
        return FixedLineSpeedLookup.indexOfId(list, speedId);
    }

    /**
     * 2G and 4G map to 0 and 5G maps to 17; UNKNOWN, 3G and WIFI log a message and return -1.
     */
    static int defaultSpeedId(final NetworkType networkType)
    {
        switch(networkType)
        {
            case MOBILE_2G:
            case MOBILE_4G: return SPEED_ID_4G;
            case MOBILE_5G: return SPEED_ID_5G;
            default:
                Logger.log("getEntryByIdOrDefault: unexpected network, can't provide default NetworkSpeed");
                return -1;
        }
    }

    public List<NetworkSpeedEntry> getEntries()
    {
        return entries;
    }

    /**
     * A negative id means none was chosen: -1 with MOBILE_5G looks up 17, while 5 looks up 5
     * whatever the type; -1 with WIFI looks up -1.
     */
    public NetworkSpeedEntry getEntryByIdOrDefault(final int speedId, final NetworkType networkType)
    {
        return getEntryById(speedId < 0 ? defaultSpeedId(networkType) : speedId);
    }
}
