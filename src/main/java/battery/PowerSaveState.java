package battery;

/**
 * Battery saver mode: ACTIVE while power save mode is on.
 */
public enum PowerSaveState {
    UNKNOWN(-1),
    ACTIVE(1),
    INACTIVE(0);

    private final int code;

    PowerSaveState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The constant with the given code, UNKNOWN for any other code.
     */
    public static PowerSaveState fromCode(int code) {
        for (PowerSaveState value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
