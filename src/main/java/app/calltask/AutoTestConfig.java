package app.calltask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.tm.monitoring.RoMonitor;

import app.store.AutoTestSettings;
import json.JsonBuilder;
import json.JsonSerializable;
import location.GeoArea;
import remotetask.RemoteTask;

/**
 * An auto-test campaign: its tasks, how they run (sequential, repeating, wake lock), when
 * (start time and duration) and where (optional geofence). Built from the "auto_cfg" object of a
 * remote task; the active config is kept in AutoTestSettings ("KEY_AUTOTEST_CFG") so that it
 * survives a restart.
 */
public class AutoTestConfig implements JsonSerializable {

    private static final String KEY_TASKS = "core.auto.cfg.tasks";
    private static final String KEY_SPEED_TEST = "core.auto.cfg.st";
    private static final String KEY_CALL = "core.auto.cfg.call";
    private static final String KEY_DATA = "core.auto.cfg.data";
    private static final String KEY_SEQUENTIAL = "core.auto.cfg.seq";
    private static final String KEY_REPEAT = "core.auto.cfg.rep";
    private static final String KEY_WAKE_LOCK = "core.auto.cfg.wl";
    private static final String KEY_LOGGING = "core.auto.cfg.log";
    private static final String KEY_FORCED = "core.auto.cfg.force";
    private static final String KEY_PRIORITY = "core.auto.cfg.prio";
    private static final String KEY_INTERVAL = "core.auto.cfg.interval";
    private static final String KEY_ENABLED = "core.auto.cfg.enabled";
    private static final String KEY_AUTOSTART = "core.auto.cfg.autostart";
    private static final String KEY_ID = "core.auto.cfg.id";
    private static final String KEY_START = "core.auto.cfg.start";
    private static final String KEY_DURATION = "core.auto.cfg.dur";
    private static final String KEY_AREA_LAT = "core.auto.cfg.area.lat";
    private static final String KEY_AREA_LON = "core.auto.cfg.area.lon";
    private static final String KEY_AREA_RADIUS_LAT = "core.auto.cfg.area.rlat";
    private static final String KEY_AREA_RADIUS_LON = "core.auto.cfg.area.rlon";
    private static final String KEY_REMOTE_TASK = "core.auto.cfg.remote";

    private final JSONObject source;
    private final List<AutoTestTask> tasks;
    private final long id;
    private final long startTime;
    private final long durationMin;
    private final double centerLat;
    private final double centerLon;
    private final double radiusLat;
    private final double radiusLon;
    private final RemoteTask remoteTask;
    private final boolean sequential;
    private final boolean repeating;
    private final boolean wakeLock;
    private final boolean logging;
    private final boolean forced;
    private final int priority;
    private final long interval;
    private final boolean enabled;
    private boolean autostart;

    private AutoTestConfig(Builder builder) {
        JSONObject json = builder.json;
        this.source = json;
        this.id = builder.id;
        this.startTime = builder.startTime;
        this.durationMin = builder.durationMin;
        this.centerLat = builder.centerLat;
        this.centerLon = builder.centerLon;
        this.radiusLat = builder.radiusLat;
        this.radiusLon = builder.radiusLon;
        this.remoteTask = builder.remoteTask;
        // Flags are 1/0 as in the task section; only 1 counts as true.
        this.sequential = json.optInt(KEY_SEQUENTIAL, 0) == 1;
        this.repeating = json.optInt(KEY_REPEAT, 0) == 1;
        this.wakeLock = json.optInt(KEY_WAKE_LOCK, 0) == 1;
        this.logging = json.optInt(KEY_LOGGING, 0) == 1;
        this.forced = json.optInt(KEY_FORCED, 0) == 1;
        this.enabled = json.optInt(KEY_ENABLED, 1) == 1;
        this.autostart = json.optInt(KEY_AUTOSTART, 1) == 1;
        this.priority = json.optInt(KEY_PRIORITY, 0);
        this.interval = json.optLong(KEY_INTERVAL, 0L);
        this.tasks = parseTasks(json);
    }

    /**
     * Each task reads the shared speed-test, call and data sections below its own.
     */
    private static List<AutoTestTask> parseTasks(JSONObject json) {
        List<AutoTestTask> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(KEY_TASKS);
        if (array == null) {
            return list;
        }
        JSONObject speedTest = json.optJSONObject(KEY_SPEED_TEST);
        JSONObject call = json.optJSONObject(KEY_CALL);
        JSONObject data = json.optJSONObject(KEY_DATA);
        for (int i = 0; i < array.length(); i++) {
            JSONObject task = array.optJSONObject(i);
            if (task != null) {
                list.add(new AutoTestTask(task, speedTest, call, data));
            }
        }
        return list;
    }

    /**
     * The stored active config, or null when none is stored or it cannot be read.
     */
    public static AutoTestConfig load() {
        String stored = AutoTestSettings.INSTANCE.getAutoTestConfig2();
        if (stored == null || stored.isEmpty()) {
            return null;
        }
        try {
            return new Builder(new JSONObject(stored)).build();
        } catch (Exception e) {
            RoMonitor.logException(e);
            return null;
        }
    }

    /**
     * The config as stored: the source object with the tasks as they are now (ids and rnd fixed)
     * and the builder values.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(source.toString());
            JSONArray taskArray = new JSONArray();
            for (AutoTestTask task : tasks) {
                taskArray.put(task.toJson());
            }
            json.put(KEY_TASKS, taskArray);
            json.put(KEY_AUTOSTART, autostart ? 1 : 0);
            json.put(KEY_ID, id);
            json.put(KEY_START, startTime);
            json.put(KEY_DURATION, durationMin);
            json.put(KEY_AREA_LAT, centerLat);
            json.put(KEY_AREA_LON, centerLon);
            json.put(KEY_AREA_RADIUS_LAT, radiusLat);
            json.put(KEY_AREA_RADIUS_LON, radiusLon);
            if (remoteTask != null) {
                json.put(KEY_REMOTE_TASK, RemoteTask.Companion.toJson(remoteTask));
            }
        } catch (JSONException e) {
            RoMonitor.logException(e);
        }
        return json;
    }

    /**
     * "acfg{id{}start{}end{}seq{}rep{}wl{}as{}prio{}int{}tasks{task{…}…}}"
     */
    @Override
    public void serialize(JsonBuilder jsonBuilder) {
        JsonBuilder cfg = new JsonBuilder();
        cfg.putLong("id", id)
                .putLong("start", startTime)
                .putLong("end", getEndTime())
                .putBoolean("seq", sequential)
                .putBoolean("rep", repeating)
                .putBoolean("wl", wakeLock)
                .putBoolean("as", autostart)
                .putInt("prio", priority)
                .putLong("int", interval);
        JsonBuilder taskList = new JsonBuilder();
        for (AutoTestTask task : tasks) {
            taskList.putSerializable("task", task);
        }
        cfg.putObject("tasks", taskList);
        jsonBuilder.putObject("acfg", cfg);
    }

    /**
     * Stores the config as the active one, so load() finds it after a restart.
     */
    public void prepare() {
        AutoTestSettings.INSTANCE.setAutoTestConfig(toJson().toString());
    }

    /**
     * Ends the config's runs: every task is reset and autostart is cleared.
     */
    public void discard() {
        for (AutoTestTask task : tasks) {
            task.reset();
        }
        autostart = false;
    }

    public List<AutoTestTask> getTasks() {
        return Collections.unmodifiableList(tasks);
    }

    public long getId() {
        return id;
    }

    public boolean isSequential() {
        return sequential;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public boolean usesWakeLock() {
        return wakeLock;
    }

    public boolean isAutostart() {
        return autostart;
    }

    public void setAutostart(boolean autostart) {
        this.autostart = autostart;
    }

    public boolean isLoggingEnabled() {
        return logging;
    }

    public boolean isForced() {
        return forced;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Interval between runs in milliseconds.
     */
    public long getInterval() {
        return interval;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Start of the run window (ms since epoch); -1 when not set.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * End of the run window: start plus the duration in minutes; -1 when either is not set.
     */
    public long getEndTime() {
        if (startTime <= 0L || durationMin <= 0L) {
            return -1L;
        }
        return startTime + durationMin * 60000L;
    }

    /**
     * True when an area with a centre and both radii was given.
     */
    public boolean hasGeofence() {
        return centerLat != -1.0 && centerLon != -1.0 && radiusLat > 0.0 && radiusLon > 0.0;
    }

    public GeoArea getGeofence() {
        return new GeoArea(centerLat, centerLon, radiusLat, radiusLon);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AutoTestConfig)) {
            return false;
        }
        AutoTestConfig other = (AutoTestConfig) o;
        return id == other.id && startTime == other.startTime && durationMin == other.durationMin
                && source.toString().equals(other.source.toString());
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32)) * 31 + (int) (startTime ^ (startTime >>> 32));
    }

    /**
     * Builds a config from an "auto_cfg" object. Values stored by toJson() are read back; the
     * with* methods override them.
     */
    public static class Builder {
        private final JSONObject json;
        private long id;
        private long startTime;
        private long durationMin;
        private double centerLat;
        private double centerLon;
        private double radiusLat;
        private double radiusLon;
        private RemoteTask remoteTask;

        public Builder(JSONObject json) {
            this.json = json;
            this.id = json.optLong(KEY_ID, -1L);
            this.startTime = json.optLong(KEY_START, -1L);
            this.durationMin = json.optLong(KEY_DURATION, -1L);
            this.centerLat = json.optDouble(KEY_AREA_LAT, -1.0);
            this.centerLon = json.optDouble(KEY_AREA_LON, -1.0);
            this.radiusLat = json.optDouble(KEY_AREA_RADIUS_LAT, -1.0);
            this.radiusLon = json.optDouble(KEY_AREA_RADIUS_LON, -1.0);
            JSONObject remote = json.optJSONObject(KEY_REMOTE_TASK);
            if (remote != null) {
                try {
                    this.remoteTask = RemoteTask.Companion.fromJson(remote);
                } catch (JSONException e) {
                    RoMonitor.logException(e);
                }
            }
        }

        public Builder withId(long id) {
            this.id = id;
            return this;
        }

        public Builder withStartLong(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder withDurationMin(long durationMin) {
            this.durationMin = durationMin;
            return this;
        }

        /**
         * Takes the centre and radii of the given area (GeoArea is a BoundingArea).
         */
        public Builder withArea(GeoArea area) {
            this.centerLat = area.getCenterNorthing();
            this.centerLon = area.getCenterEasting();
            this.radiusLat = area.getNorthingTolerance();
            this.radiusLon = area.getEastingTolerance();
            return this;
        }

        public Builder withRemoteTask(RemoteTask remoteTask) {
            this.remoteTask = remoteTask;
            return this;
        }

        public AutoTestConfig build() {
            return new AutoTestConfig(this);
        }
    }
}
