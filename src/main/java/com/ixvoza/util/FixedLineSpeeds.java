package com.ixvoza.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import c.g.d.a_2;

import com.ixvoza.model.FixedLineSpeedEntry;

import java.util.ArrayList;
import java.util.List;

public class FixedLineSpeeds {

    private static final String LINE_SPEEDS_JSON = "linespeeds.json";
    @SerializedName("version")
    private
    int fileVersion;

    @SerializedName("entries")
    private
    List<FixedLineSpeedEntry> entries;

    /**
     * Gson calls this no-arg constructor, so a field missing from the JSON keeps these values:
     * version -1 and an empty list.
     */
    public FixedLineSpeeds() {
        fileVersion = -1;
        entries = new ArrayList<>();
    }

    /**
     * The JSON keys "version" and "entries" must match the annotations on the fields.
     */
    static FixedLineSpeeds from(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, FixedLineSpeeds.class);
    }

    /**
     * Any exception while reading or parsing the asset is logged and an empty instance is
     * returned, so this never throws an Exception.
     */
    public static FixedLineSpeeds from(Context context) {
        String network_speeds_json_string = null;
        try {
            network_speeds_json_string = AssetReader.read(context.getAssets(), LINE_SPEEDS_JSON).toString();
            return FixedLineSpeeds.from(network_speeds_json_string);
        } catch (Exception e) {
            Log.e("NetworkSpeeds", "from: ", e);
            return new FixedLineSpeeds();
        }
    }

    /**
     * Search entries position for a given id
     *
     * @param entries list containing entries
     * @param id      target id
     * @return the index of position in the list {@code entries}
     */
    static int getEntryPositionForId(List<FixedLineSpeedEntry> entries, int id) {
        return EntryLookup.findPosition(entries, id);
    }

    public int fileVersion() {
        return fileVersion;
    }

    public List<FixedLineSpeedEntry> getEntries() {
        return entries;
    }

    /**
     * Derive an id from the given {@code bssid} and delegate to {@link #getEntryById(int)}.
     *
     * @param bssid the BSSID to search
     * @return the entry for the derived id
     */
    public FixedLineSpeedEntry getEntryByBssID(String bssid) {
        return getEntryById(a_2.b(bssid));
    }

    public FixedLineSpeedEntry getEntryById(int id) {
        return EntryLookup.findEntry(entries, id);
    }
}
