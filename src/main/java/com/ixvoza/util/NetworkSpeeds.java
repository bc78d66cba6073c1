package com.ixvoza.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import com.ixvoza.model.NetworkSpeedEntry;

import java.util.ArrayList;
import java.util.List;

public class NetworkSpeeds {

    private static final String TAG = "NetworkSpeeds";

    private static final String NETWORK_SPEEDS_JSON = "networkspeeds.json";
    /**
     * Default entry ids that must exist in networkspeeds.json: 0 for 4G and 5G, 3 for 3G and 2G.
     */
    private static final int SPEED_ID_4G = 0;
    private static final int SPEED_ID_3G_2G = 3;

    private List<NetworkSpeedEntry> entries;

    /**
     * Gson still calls this private constructor, so a JSON file without "entries" leaves an empty
     * list rather than null.
     */
    private NetworkSpeeds() {
        entries = new ArrayList<>();
    }

    static NetworkSpeeds from(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, NetworkSpeeds.class);
    }

    /**
     * Any exception while reading or parsing the asset is logged and an empty instance is
     * returned.
     */
    public static NetworkSpeeds from(Context context) {
        String speeds_json_string = null;
        try {
            speeds_json_string = AssetReader.read(context.getAssets(), NETWORK_SPEEDS_JSON).toString();
            return from(speeds_json_string);
        } catch (Exception e) {
            Log.e(TAG, "from: ", e);
            return new NetworkSpeeds();
        }
    }

    /**
     * Search entries position for a given id
     *
     * @param entries list containing entries
     * @param id      target id
     * @return the index of position in the list {@code entries}
     */
    static int getEntryPositionForId(List<NetworkSpeedEntry> entries, int id) {
        return EntryLookup.findPosition(entries, id);
    }

    /**
     * Pick the default entry id for the given network type.
     *
     * @param networkType the network type
     * @return the id of entry (0 for 4G/5G, 3 for 2G/3G, -1 otherwise)
     */
    static int selectDefaultEntryForNetwork(NetworkType networkType) {
        // networkType must not be null, because a switch on null throws NullPointerException.
        switch (networkType) {
            case MOBILE_4G:
            case MOBILE_5G:
                return SPEED_ID_4G;
            case MOBILE_3G:
            case MOBILE_2G:
                return SPEED_ID_3G_2G;
            // WIFI also lands here, so it gets -1 just like UNKNOWN.
            case UNKNOWN:
            default:
                Log.i(TAG, "getEntryByIdOrDefault: unexpected network, can't provide default NetworkSpeed");
                return -1;
        }
    }

    public List<NetworkSpeedEntry> getEntries() {
        return entries;
    }

    /**
     * @param id          the id of the {@link NetworkSpeedEntry} if &ge; 0, or negative to select a default entry
     * @param networkType the {@link NetworkType} used to pick up a default id, only if {@code id < 0}
     * @return the entry for the given or default id
     */
    public NetworkSpeedEntry getEntryByIdOrDefault(int id, NetworkType networkType) {
        // For WIFI or UNKNOWN the default is still -1, and -1 is passed on to the lookup as is.
        if (id < 0) {
            id = selectDefaultEntryForNetwork(networkType);
        }
        return getEntryById(id);
    }

    /**
     * @param id the id of the {@link NetworkSpeedEntry}
     * @return the entry for the given id
     */
    private NetworkSpeedEntry getEntryById(int id) {
        return EntryLookup.findEntry(entries, id);
    }

    public enum NetworkType {
        UNKNOWN, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_5G, WIFI
    }
}
