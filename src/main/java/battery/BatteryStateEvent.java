package battery;

/**
 * Thermal status of the device, with the codes of PowerManager.THERMAL_STATUS_*.
 */
public enum BatteryStateEvent {
    UNKNOWN(-1),
    NONE(0),
    LIGHT(1),
    MODERATE(2),
    SEVERE(3),
    CRITICAL(4),
    EMERGENCY(5),
    SHUTDOWN(6);

    private final int code;

    BatteryStateEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The constant with the given code, UNKNOWN for any other code.
     */
    public static BatteryStateEvent fromCode(int code) {
        for (BatteryStateEvent value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
