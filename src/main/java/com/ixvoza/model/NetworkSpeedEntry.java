/*
 * Holds one named network speed profile with download and upload speeds. Gson fills it from JSON,
 * mapping speed-dl and speed-ul to the two speed fields, and toString yields the title.
 */
package com.ixvoza.model;

import com.google.gson.annotations.SerializedName;

public class NetworkSpeedEntry implements Identifiable {
    @SerializedName(value = "speed-dl")
    private int downloadSpeed;
    private int id;
    private String title;

    @SerializedName(value = "speed-ul")
    private int uploadSpeed;

    /**
     * This constructor leaves id and both speeds at 0 and title null until the fields are set
     * reflectively, for example by Gson.
     */
    public NetworkSpeedEntry() {
    }

    public NetworkSpeedEntry(int id, String title, int downloadSpeed_in_kbps, int uploadSpeed_in_kbps) {
        this.id = id;
        this.title = title;
        downloadSpeed = downloadSpeed_in_kbps;
        uploadSpeed = uploadSpeed_in_kbps;
    }

    public int getDownloadSpeed_kbps() {
        return downloadSpeed;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getUploadSpeed_kbps() {
        return uploadSpeed;
    }

    @Override
    public String toString() {
        return title;
    }
}
