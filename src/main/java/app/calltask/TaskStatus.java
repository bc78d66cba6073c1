package app.calltask;

/**
 * Outcome of an auto-test task run ("result" of its event record).
 */
public enum TaskStatus {
    INIT(0),
    SUCCESS(1),
    BLOCKED(2),
    EXTERNAL_TIMEOUT(3),
    RUN_CONDITION_FAILED(4),
    INNER_EXCEPTION(5);

    private final int code;

    TaskStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
