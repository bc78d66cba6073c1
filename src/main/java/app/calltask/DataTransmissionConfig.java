package app.calltask;

import org.json.JSONObject;

import com.tm.monitoring.RoMonitor;
import com.tm.util.PropertyMap;

import json.JsonBuilder;

/**
 * Settings of a data transmission task: the URL to transfer from or to, the direction, the number
 * of bytes and the maximum duration in seconds. Read from the shared "data" section and the task's
 * own one (see AutoTestTask); writeDataConfig writes a short form.
 */
public class DataTransmissionConfig extends PropertyMap {

    /** Direction codes of "core.data.dir". */
    static final int DIRECTION_DOWNLOAD = 0;
    static final int DIRECTION_UPLOAD = 1;

    private static final String KEY_URL = "core.data.url";
    private static final String KEY_DIRECTION = "core.data.dir";
    private static final String KEY_SIZE = "core.data.size";
    private static final String KEY_DURATION = "core.data.dur";

    public void readJson(JSONObject json) {
        try {
            if (json == null || json.length() <= 0)
                return;
            if (json.has(KEY_URL))
                put(KEY_URL, json.optString(KEY_URL, ""));
            if (json.has(KEY_DIRECTION))
                put(KEY_DIRECTION, json.optInt(KEY_DIRECTION, DIRECTION_DOWNLOAD));
            if (json.has(KEY_SIZE))
                put(KEY_SIZE, json.optLong(KEY_SIZE, 0L));
            if (json.has(KEY_DURATION))
                put(KEY_DURATION, json.optLong(KEY_DURATION, 0L));
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    JSONObject toJson() {
        JSONObject dataConfig = new JSONObject();
        try {
            dataConfig.put(KEY_URL, getUrl());
            dataConfig.put(KEY_DIRECTION, getDirection());
            dataConfig.put(KEY_SIZE, getSize());
            dataConfig.put(KEY_DURATION, getDuration());
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        return dataConfig;
    }

    /**
     * "dataCfg{dir{}size{}dur{}}"; the URL is left out.
     */
    void writeDataConfig(JsonBuilder builder) {
        JsonBuilder jDataCfg = new JsonBuilder();
        jDataCfg.putInt("dir", getDirection()).putLong("size", getSize()).putLong("dur", getDuration());
        builder.putObject("dataCfg", jDataCfg);
    }

    String getUrl() {
        return getString(KEY_URL, "");
    }

    int getDirection() {
        return getInt(KEY_DIRECTION, DIRECTION_DOWNLOAD);
    }

    /** Bytes to transfer; 0 means no limit other than the duration. */
    long getSize() {
        return getLong(KEY_SIZE, 0L);
    }

    /** Maximum duration in seconds; 0 means no limit other than the size. */
    long getDuration() {
        return getLong(KEY_DURATION, 0L);
    }
}
