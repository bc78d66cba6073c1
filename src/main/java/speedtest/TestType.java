package speedtest;

/**
 * Whether a speed test was started by the user or by the automatic scheduler. The code is what
 * the Speedtest table's type column stores; the name is the one the speed-test config carries.
 */
public enum TestType {
    USER_INITIATED(0, "manual"),
    AUTOMATIC(1, "automatic");

    private final int code;

    private final String name;

    TestType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Unknown codes count as USER_INITIATED, the column's default.
     */
    public static TestType fromCode(int code) {
        for (TestType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return USER_INITIATED;
    }

    /**
     * Unknown names count as USER_INITIATED, as the config's default name "manual" does.
     */
    public static TestType fromName(String name) {
        for (TestType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return USER_INITIATED;
    }
}
