package tasks;

import android.os.Bundle;

import app.notification.AutoTestTaskConfig;
import app.notification.TaskConfig;
import app.task.TaskProcessor;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.RoMonitor;
import com.tm.monitoring.TMEvent;

/**
 * Runs what TaskManager selects in the running session: an auto-test task's configuration goes to
 * the session's auto-test manager, and an event task makes the event engine check its time rules.
 * Without a running session nothing is done.
 */
final class SessionTaskProcessor implements TaskProcessor {

    @Override
    public void runAutoTest(AutoTestTaskConfig task) {
        MonitorManager session = RoMonitor.getInstance() != null ? RoMonitor.getSession() : null;
        if (session != null && task.getAutoTestConfig() != null) {
            session.getTaskScheduler().submit(task.getAutoTestConfig());
        }
    }

    @Override
    public void processEvent(TaskConfig task) {
        RoMonitor monitor = RoMonitor.getInstance();
        if (monitor != null) {
            monitor.sendEvent(new TMEvent(TMEvent.EventType.TIME_EVENT, new Bundle()));
        }
    }
}
