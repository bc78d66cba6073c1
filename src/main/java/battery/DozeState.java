package battery;

/**
 * Device idle (doze) mode: ACTIVE while the device is idle.
 */
public enum DozeState {
    UNKNOWN(-1),
    ACTIVE(1),
    INACTIVE(0);

    private final int code;

    DozeState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The constant with the given code, UNKNOWN for any other code.
     */
    public static DozeState fromCode(int code) {
        for (DozeState value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
