/*
 * Contract that maps a numeric task id to the task's bytes.
 */
package app.task;

public interface TaskLoader {

   byte[] loadTask(long taskId);
}
