/*
 * Tests whether a time falls inside a task's window, with both ends included; a null task is never
 * active.
 */
package tasks;

import app.notification.TaskConfig;

public abstract class TaskWindowKt {
    public static final boolean isTaskActive(TaskConfig taskConfig, long atTimestamp) {
        if (taskConfig != null) {
            long startTs = taskConfig.getStartTs();
            if (atTimestamp <= taskConfig.getEndTs() && startTs <= atTimestamp) {
                return true;
            }
        }
        return false;
    }
}
