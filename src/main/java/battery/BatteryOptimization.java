package battery;

/**
 * Whether the app is subject to battery optimizations (OPTIMIZED) or exempt from them (NOT_OPTIMIZED).
 */
public enum BatteryOptimization {
    UNKNOWN(-1),
    OPTIMIZED(0),
    NOT_OPTIMIZED(1);

    private final int code;

    BatteryOptimization(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The constant with the given code, UNKNOWN for any other code.
     */
    public static BatteryOptimization fromCode(int code) {
        for (BatteryOptimization value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
