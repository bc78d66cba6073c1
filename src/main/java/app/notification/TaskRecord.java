package app.notification;

/**
 * Connection-test task ("conn_test"): the test interval in ms and whether the test asks for a GPS
 * location, on top of the common task fields.
 */
public final class TaskRecord extends TaskConfigWrapper {
    private final long intervalMs;
    private final boolean gps;

    public TaskRecord(long intervalMs, boolean gps, TaskConfigImpl base) {
        super(base);
        this.intervalMs = intervalMs;
        this.gps = gps;
    }

    /** A zero interval means the configured default applies. */
    public boolean hasExecutionTime() {
        return intervalMs > 0;
    }

    public long getExecutionTime() {
        return intervalMs;
    }

    /** True when the task asks for a GPS location. */
    public boolean isActive() {
        return gps;
    }

    public String getUid() {
        return getIdentifier();
    }

    /** The GPS flag, as reported with the task. */
    public boolean isForeground() {
        return gps;
    }
}
