package app.task;

import app.notification.AutoTestTaskConfig;
import app.notification.TaskConfig;

/**
 * Runs what the task manager selects: the current auto-test task and event tasks.
 */
public interface TaskProcessor {

	void runAutoTest(AutoTestTaskConfig task);

	void processEvent(TaskConfig task);
}
