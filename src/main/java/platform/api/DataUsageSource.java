package platform.api;

import java.util.Date;

/**
 * The app's clocks: wall-clock time (getMonotonicTime), uptime, elapsed realtime for measuring
 * durations, a nanosecond counter, and the current date.
 */
public interface DataUsageSource {
    long getMonotonicTime();

    long getLastTrafficTime();

    Date getStartDate();

    long getTrafficTime();

    long getCacheSize();
}
