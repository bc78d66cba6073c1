package app.calltask;

import org.json.JSONObject;

import app.measurement.SpeedTestConfig;
import json.JsonBuilder;

/**
 * Speed-test settings of an automatic (scheduled) speed-test task. The test runs without the UI,
 * and its report carries the task scheduler's state.
 */
public class MutedSource extends SpeedTestConfig {

    public MutedSource() {
    }

    /**
     * Starts from the given settings, e.g. the global speed-test defaults.
     */
    public MutedSource(JSONObject json) {
        loadFromJson(json);
    }

    /**
     * Reads the given settings on top of the current ones.
     */
    public void readJson(JSONObject json) {
        loadFromJson(json);
    }

    /**
     * Expected run time of the enabled tests, in milliseconds.
     */
    public long getTestDuration() {
        return computeTotalDurationSec() * 1000L;
    }

    /**
     * Short form for task reports: "stCfg{dl{}ul{}png{}htp{}web{}vid{}dur{}}".
     */
    void writeSpeedTestConfig(JsonBuilder builder) {
        JsonBuilder stCfg = new JsonBuilder();
        stCfg.putBoolean("dl", isDl())
                .putBoolean("ul", isUl())
                .putBoolean("png", isPing())
                .putBoolean("htp", isHttping())
                .putBoolean("web", isWeb())
                .putBoolean("vid", isVideo())
                .putLong("dur", getTestDuration());
        builder.putObject("stCfg", stCfg);
    }
}
