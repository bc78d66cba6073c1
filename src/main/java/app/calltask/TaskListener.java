/*
 * Callbacks through which task runners report the start, progress, finish or abort of a task.
 */
package app.calltask;

public interface TaskListener {

    enum TaskEvent {
        TASK_STARTED, TASK_ABORTED, TASK_FINISHED, TASK_PROGRESS
    }

    void onFinished(AutoTestTask task);

    void onAborted(AutoTestTask task);

    void onProgress(AutoTestTask task);

    void onStarted(AutoTestTask task);
}
