package app.calltask;

/**
 * Kind of an auto-test task, as coded in "core.auto.cfg.task.type". The code equals the ordinal.
 */
public enum EventType {
    UNDEFINED(0),
    AUTOSPEEDTEST(1),
    EXTERNAL_ACTION_TASK(2),
    DATA_TRANSMISSION_TASK(3),
    CALLEVENT(4);

    private final int code;

    EventType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The type with the given code, UNDEFINED for an unknown code.
     */
    public static EventType fromCode(int code) {
        for (EventType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNDEFINED;
    }
}
