package app.result;

import com.tm.monitoring.RoMonitor;
import com.tm.util.MonitoringDatabase;

/**
 * Hands a finished speed test to storage: the Speedtest table of the monitoring database.
 */
public final class ResultSender {

    private ResultSender() {
    }

    /** Nothing is stored while the database is not open. */
    public static void send(app.results.TestResult result) {
        MonitoringDatabase database = RoMonitor.getConfiguration();
        if (database != null) {
            database.saveSpeedtest(result);
        }
    }
}
