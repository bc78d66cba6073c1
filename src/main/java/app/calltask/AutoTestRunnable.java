/*
 * Runs one task's runner on an executor thread and holds that thread until the task ends. A
 * TimeoutTask is started next to the runner. finish2 cancels it and releases the wait. cancel2
 * cancels the runner and then tears everything down: it finishes the runner, drops the weak
 * reference, quits any handler thread and releases the wait. The runner is held only weakly, so it
 * is started only if it is still reachable.
 */
package app.calltask;

import android.os.AsyncTask;
import android.os.HandlerThread;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DebugLog;

/*
 * Starts a task runner and blocks its executor thread until the task is finished or cancelled.
 */
class AutoTestRunnable implements Runnable {

    private static final String TAG = "o";

    /**
     * Set only for speed tests, which run on their own handler thread.
     */
    HandlerThread thread;
    WeakReference taskRef;
    /**
     * Volatile because finish2 and release set it from other threads while run polls it.
     */
    private volatile boolean finished = false;
    private TimeoutTask notifier;

    AutoTestRunnable(final TaskListener listener, final AutoTestTask task, final TaskRunner taskrunner) {
        this(listener, task, taskrunner, null);
    }

    AutoTestRunnable(final TaskListener listener, final AutoTestTask task, final TaskRunner taskrunner, final HandlerThread handlerthread) {
        this.notifier = new TimeoutTask(listener, task);
        if (handlerthread != null) {
            thread = handlerthread;
        }
        taskRef = new WeakReference(taskrunner);
    }

    private void release() {
        if (taskRef != null) {
            if (taskRef.get() != null) {
                ((TaskRunner)taskRef.get()).finish();
            }
            taskRef.clear();
            taskRef = null;
        }
        // The thread is interrupted and its looper quit, so the handler thread ends along with the
        // task.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            thread.quit();
            thread = null;
        }
        finished = true;
    }

    public void cancel2() {
        DebugLog.logVerbose(TAG, "AutoTestRunnable call cancel()");
        try {
            if (taskRef != null && taskRef.get() != null) {
                ((TaskRunner)taskRef.get()).cancel();
            }
        } catch (Exception exception) {
            RoMonitor.logException(exception);
        }
        this.release();
    }

    public void finish2() {
        DebugLog.logVerbose(TAG, "AutoTestRunnable call finish()");
        if (notifier != null) {
            notifier.cancel(true);
            notifier = null;
        }
        finished = true;
    }

    @Override
    public void run() {
        try {
            if (taskRef != null && taskRef.get() != null) {
                if (notifier != null) {
                    notifier.execute();
                }
                ((TaskRunner)taskRef.get()).start();
            }
            // Polls every 500 ms and ignores interrupts, so only the finished flag ends the wait.
            while (!finished) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                }
            }
            DebugLog.logVerbose(TAG, "run() end");
        } catch (Exception exception) {
            RoMonitor.logException(exception);
        }
    }

}
