package app.calltask;

/**
 * Result of the run-condition check of an auto-test task ("startCon" of its event record).
 */
public enum ConditionResult {
    UNDEFINED(0),
    PASSED(1),
    FAILED_PERMISSION_REQUIRED(2),
    FAILED_REASON_BATTERY_LEVEL(3);

    private final int code;

    ConditionResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
