/*
 * Immutable network-speed entry with the same JSON shape as FixedLineSpeedEntry (id, title,
 * speed-dl, speed-ul), but with no validity check. @Keep preserves the names Gson needs for
 * reflection.
 */
package com.ixvoza.linespeed;

import androidx.annotation.Keep;

import linespeed.LineSpeedEntry;

import com.google.gson.annotations.SerializedName;

@Keep
public final class NetworkSpeedEntry implements LineSpeedEntry
{
    private final int id;
    private final String title;

    /**
     * Maps the JSON key "speed-dl" onto this field.
     */
    @SerializedName("speed-dl")
    private final int downloadSpeed_kbps;

    /**
     * Maps the JSON key "speed-ul" onto this field.
     */
    @SerializedName("speed-ul")
    private final int uploadSpeed_kbps;

    public NetworkSpeedEntry(final int id, final String title, final int downloadSpeed, final int uploadSpeed)
    {
        this.id = id;
        this.title = title;
        this.downloadSpeed_kbps = downloadSpeed;
        this.uploadSpeed_kbps = uploadSpeed;
    }

    public int getDownloadSpeed_kbps()
    {
        return downloadSpeed_kbps;
    }

    @Override
    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public int getUploadSpeed_kbps()
    {
        return uploadSpeed_kbps;
    }

    @Override
    public String toString()
    {
        // The title is the text shown for this entry and is null when absent from the JSON.
        return title;
    }
}
