/*
 * Contract for a traffic source: enable, start and stop it, load stored records, report usage for
 * a calendar, append status text and attach the monitoring database.
 */
package traffic;

import app.monitor.TrafficCounters;
import com.tm.util.Controller;
import com.tm.util.MonitoringDatabase;
import java.util.Calendar;
import java.util.List;

public interface TrafficSource extends Controller {

    TrafficCounters getUsage(Calendar cal);

    void setEnabled(boolean en);

    void start();

    void stop();

    void load(final List<TrafficRecord> usage, long historyRxBytes, boolean validate);

    void appendStatus(StringBuilder sb);

    void setStats(MonitoringDatabase stats);

}
