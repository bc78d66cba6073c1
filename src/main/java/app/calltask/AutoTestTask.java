/*
 * Holds one task of an auto-test config, parsed from a JSON object whose "core.auto.cfg.task.*"
 * keys set the type, id, period, timeout and wake-lock flag. A call, speed-test or
 * data-transmission sub-config is built only when the type code matches. Each sub-config is
 * layered first from a shared default object and then from the task's own entry. The controller
 * uses the mutable run state (started, completed, status, phase, result, runner) and clears it
 * with reset between cycles. serialize writes a compact form, and toJson writes the constructor's
 * key names.
 */
package app.calltask;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import com.tm.monitoring.RoMonitor;
import json.JsonBuilder;
import json.JsonSerializable;
import monitoring.events.EventRecord;

public class AutoTestTask implements JsonSerializable {
    public MutedSource speedTestConfig;
    CallConfig callConfig;
    public DataTransmissionConfig dataConfig;
    EventType type;
    /**
     * Taken from the config or drawn at random. The controller uses it to find the task when an
     * alarm fires.
     */
    long id;
    long execPeriod;
    long timeout;
    ConditionResult phase;
    int sequence;
    public TaskStatus status;
    public boolean wakeLock;
    EventRecord result;
    AutoTestRunnable runner;
    /**
     * Part of the broadcast action name, so tasks of the same type get distinct alarms.
     */
    private int rnd;
    boolean started;
    boolean completed;
    private JSONObject extras;

    public AutoTestTask(final JSONObject task, final JSONObject speedTest, final JSONObject defaultCall, final JSONObject defaultDataTestConfig) {
        started = false;
        completed = false;
        rnd = 0;
        runner = null;
        // -1 until the config supplies a timeout.
        timeout = -1L;
        status = TaskStatus.INIT;
        phase = ConditionResult.UNDEFINED;
        sequence = -1;
        wakeLock = false;
        extras = null;

        try {
            if (task.has("core.auto.cfg.task.type")) {
                type = EventType.fromCode(task.getInt("core.auto.cfg.task.type"));
            }

            if (task.has("core.auto.cfg.task.id")) {
                id = task.getLong("core.auto.cfg.task.id");
            } else {
                // Random when absent, so the same JSON parsed twice gives two different ids.
                id = new Random().nextLong();
            }
            if (task.has("core.auto.cfg.task.rnd")) {
                rnd = task.getInt("core.auto.cfg.task.rnd");
            } else {
                // nextInt(1000) gives a value from 0 to 999.
                rnd = new Random().nextInt(1000);
            }

            if (task.has("core.auto.cfg.task.exeper")) {
                execPeriod = task.getLong("core.auto.cfg.task.exeper");
            }
            if (task.has("core.auto.cfg.task.to")) {
                timeout = task.getLong("core.auto.cfg.task.to");
            }
            // All three parsers run, but each one acts only when the type code matches, so at most
            // one sub-config is set.
            parseCallEvent(task, defaultCall);
            parseSpeedTest(task, speedTest);
            parseDataTransmission(task, defaultDataTestConfig);

            if (task.has("core.auto.cfg.task.wl")) {
                // Only the value 1 turns the wake lock on; any other number leaves it off.
                wakeLock = task.optInt("core.auto.cfg.task.wl", 0) == 1 ? true : false;
            }

            if (task.has("core.auto.cfg.task.extras")) {
                extras = task.optJSONObject("core.auto.cfg.task.extras");
            }
        } catch (Exception exception) {
            RoMonitor.logException(exception);
        }
    }

    private MutedSource createSpeedTestConfig(final JSONObject jsonobject) {
        final MutedSource autotestconfig;
        // Starts from the global speed-test config only when the def flag is positive and a global
        // config exists; otherwise it starts empty.
        if (jsonobject.has("core.auto.cfg.task.def") && jsonobject.optInt("core.auto.cfg.task.def") > 0
                && RoMonitor.getConfig().getStConfig() != null) {
            autotestconfig = new MutedSource(RoMonitor.getConfig().getStConfig().toJson());
        } else {
            autotestconfig = new MutedSource();
        }

        return autotestconfig;
    }

    /**
     * Order sets precedence: base config, then the shared default, then the task's own "st" entry,
     * so later reads override earlier ones.
     */
    private void parseSpeedTest(final JSONObject task, final JSONObject taskConfig) throws JSONException {
        if (task.has("core.auto.cfg.task.type") && task.getInt("core.auto.cfg.task.type") == EventType.AUTOSPEEDTEST.getCode()) {
            speedTestConfig = createSpeedTestConfig(task);
            if (taskConfig != null) {
                speedTestConfig.readJson(taskConfig);
            }

            if (task.has("core.auto.cfg.task.st")) {
                speedTestConfig.readJson(task.getJSONObject("core.auto.cfg.task.st"));
            }
        }
    }

    /**
     * The shared default is read first so the task's own "call" entry can override it.
     */
    private void parseCallEvent(final JSONObject task, final JSONObject jsonobject1) throws JSONException {
        if (task.has("core.auto.cfg.task.type")
                && task.getInt("core.auto.cfg.task.type") == EventType.CALLEVENT.getCode()) {
            callConfig = new CallConfig();
            if (jsonobject1 != null) {
                callConfig.readJson(jsonobject1);
            }

            if (task.has("core.auto.cfg.task.call")) {
                callConfig.readJson(task.getJSONObject("core.auto.cfg.task.call"));
            }
        }
    }

    /**
     * Same layering as for calls: the shared default, then the task's "data" entry.
     */
    private void parseDataTransmission(final JSONObject task, final JSONObject jsonobject1) throws JSONException {
        if (task.has("core.auto.cfg.task.type") && task.getInt("core.auto.cfg.task.type") == EventType.DATA_TRANSMISSION_TASK.getCode()) {
            dataConfig = new DataTransmissionConfig();
            if (jsonobject1 != null) {
                dataConfig.readJson(jsonobject1);
            }

            if (task.has("core.auto.cfg.task.data")) {
                dataConfig.readJson(task.getJSONObject("core.auto.cfg.task.data"));
            }
        }
    }

    @Override
    public void serialize(final JsonBuilder jsonbuilder) {
        // Short keys for reports. Sub-configs add their own fields only when present.
        jsonbuilder.putInt("tt", type.getCode())
        .putLong("ti", id)
        .putInt("rnd", rnd)
        .putLong("ex", execPeriod)
        .putLong("to", timeout)
        .putBoolean("wl", this.wakeLock);
        if (speedTestConfig != null) {
            speedTestConfig.writeSpeedTestConfig(jsonbuilder);
        }
        if (callConfig != null) {
            callConfig.writeCallConfig(jsonbuilder);
        }

        if (dataConfig != null) {
            dataConfig.writeDataConfig(jsonbuilder);
        }
    }

    /**
     * Defaults to 60000 ms. A speed test waits its duration plus 120000 ms, so a 30000 ms test
     * gives 150000. A call uses the MO or MT duration times 1000, so 45 gives 45000. A sub-config
     * that is missing keeps the default.
     */
    long getAlarmDelay() {
        long result = 1 * 60 * 1000L;
        if (type == EventType.AUTOSPEEDTEST && speedTestConfig != null) {
            result = speedTestConfig.getTestDuration() + 120000L;
        } else if (type == EventType.CALLEVENT && callConfig != null) {
            result =  1000L * (callConfig.getCallType() == CallConfig.CallType.MO_CALL ? callConfig.getMoDuration() : callConfig.getMtDuration());
        }
        return result;
    }

    public CallConfig getCallConfig() {
        return callConfig;
    }

    public long getExecPeriod() {
        return execPeriod;
    }

    /**
     * Built from the type's string and rnd. Two tasks with the same type and rnd would share one
     * action and one alarm.
     */
    String getActionName() {
        return "com.tm.autotest." + type.toString() + "." + rnd;
    }

    public JSONObject toJson() {
        final JSONObject jsonobject = new JSONObject();

        try {
            // The type is written as its ordinal, and the rest uses the same keys the constructor
            // reads.
            jsonobject.put("core.auto.cfg.task.type", type.ordinal());
            jsonobject.put("core.auto.cfg.task.id", id);
            jsonobject.put("core.auto.cfg.task.rnd", rnd);
            jsonobject.put("core.auto.cfg.task.exeper", execPeriod);
            jsonobject.put("core.auto.cfg.task.to", timeout);
            jsonobject.put("core.auto.cfg.task.wl", wakeLock ? 1 : 0);
            if (extras != null) {
                jsonobject.put("core.auto.cfg.task.extras", extras);
            }

            if (speedTestConfig != null) {
                jsonobject.put("core.auto.cfg.task.st", speedTestConfig.toJson());
            }

            if (callConfig != null) {
                jsonobject.put("core.auto.cfg.task.call", callConfig.toJson());
            }

            if (dataConfig != null) {
                jsonobject.put("core.auto.cfg.task.data", dataConfig.toJson());
            }
        } catch (JSONException exception) {
            RoMonitor.logException(exception);
        }
        return jsonobject;
    }

    EventRecord getResult() {
        return result;
    }

    public long getId() {
        return id;
    }

    public ConditionResult getPhase() {
        return this.phase;
    }

    public EventType getType() {
        return this.type;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    /**
     * Cancels the old runner's watchdog and clears the state that canRunTask and findPendingTask
     * check, so the task can be admitted again. The result record and runner reference stay.
     */
    void reset() {
        if (runner != null) {
            runner.finish2();
        }
        status = TaskStatus.INIT;
        phase = ConditionResult.UNDEFINED;
        completed = false;
        started = false;
    }

}
