package battery;

import json.JsonBuilder;

/**
 * One battery reading: level (percent), BatteryManager status and plug type, voltage (mV),
 * temperature (tenths of a degree), display state, doze and power-save mode and the app's
 * battery-optimization state. Stored as a row of the Battery table.
 */
public class BatteryInfo {

    private final long timestamp;
    private final int level;
    private final int status;
    private final int plugged;
    private final int voltage;
    private final int temperature;
    private final int display;
    private final DozeState dozeState;
    private final PowerSaveState powerSaveState;
    private final BatteryOptimization batteryOptimization;

    /**
     * A reading loaded from the database, which does not keep the plug type (-1).
     */
    public BatteryInfo(long timestamp, int level, int status, int voltage, int temperature, int display,
                       DozeState dozeState, PowerSaveState powerSaveState, BatteryOptimization batteryOptimization) {
        this(timestamp, level, status, -1, voltage, temperature, display, dozeState, powerSaveState, batteryOptimization);
    }

    public BatteryInfo(long timestamp, int level, int status, int plugged, int voltage, int temperature, int display,
                       DozeState dozeState, PowerSaveState powerSaveState, BatteryOptimization batteryOptimization) {
        this.timestamp = timestamp;
        this.level = level;
        this.status = status;
        this.plugged = plugged;
        this.voltage = voltage;
        this.temperature = temperature;
        this.display = display;
        this.dozeState = dozeState;
        this.powerSaveState = powerSaveState;
        this.batteryOptimization = batteryOptimization;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getLevel() {
        return level;
    }

    public int getStatus() {
        return status;
    }

    public int getPlugged() {
        return plugged;
    }

    public int getVoltage() {
        return voltage;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getDisplay() {
        return display;
    }

    public DozeState getDozeState() {
        return dozeState;
    }

    public PowerSaveState getPowerSaveState() {
        return powerSaveState;
    }

    public BatteryOptimization getBatteryOptimization() {
        return batteryOptimization;
    }

    /**
     * "bat{ts{}lvl{}st{}pl{}vlt{}tmp{}dsp{}doz{}psm{}bo{}}"
     */
    public JsonBuilder toJson() {
        JsonBuilder battery = new JsonBuilder()
                .putTime("ts", timestamp)
                .putInt("lvl", level)
                .putInt("st", status)
                .putInt("pl", plugged)
                .putInt("vlt", voltage)
                .putInt("tmp", temperature)
                .putInt("dsp", display)
                .putInt("doz", dozeState.getCode())
                .putInt("psm", powerSaveState.getCode())
                .putInt("bo", batteryOptimization.getCode());
        return new JsonBuilder().putObject("bat", battery);
    }
}
