/*
 * Holds one named fixed-line speed profile: an id plus download and upload speeds, exposed through
 * getters and identified via Identifiable.
 */
package com.ixvoza.model;

import com.google.gson.annotations.SerializedName;

public class FixedLineSpeedEntry implements Identifiable {
    private int id;
    private String title;

    /**
     * Gson maps the JSON keys speed-dl and speed-ul onto the two speed fields, while id and title
     * use their own names as keys.
     */
    @SerializedName(value = "speed-dl")
    private int speedDL;

    @SerializedName(value = "speed-ul")
    private int speedUL;

    public FixedLineSpeedEntry(int id, String title, int speedDL_in_kbps, int speedUL_in_kbps) {
        this.id = id;
        this.title = title;
        speedDL = speedDL_in_kbps;
        speedUL = speedUL_in_kbps;
    }

    public int getDownloadSpeed_kbps() {
        return speedDL;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getUploadSpeed_kbps() {
        return speedUL;
    }

    /**
     * Returning the title lets list widgets that render items with toString show the title.
     */
    @Override
    public String toString() {
        return title;
    }
}
