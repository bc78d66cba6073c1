/*
 * Interface a task's work implements so it can be started, cancelled and finished.
 */
package app.calltask;

interface TaskRunner {
    void start();
    void cancel();
    void finish();
}
