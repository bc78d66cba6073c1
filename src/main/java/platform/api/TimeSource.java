package platform.api;

import java.util.Date;

/**
 * The app's clocks: wall-clock time (getCurrentTimeMillis), uptime, elapsed realtime for measuring
 * durations, a nanosecond counter, and the current date.
 */
public interface TimeSource {
    long getCurrentTimeMillis();

    long getUptimeMillis();

    Date getCurrentDate();

    long getElapsedRealtime();

    long getNanoTime();
}
