/*
 * Enforces a task's timeout on a background thread by polling elapsed realtime every 500 ms. Once
 * timeout seconds have passed, unless the AsyncTask was cancelled, it calls cancel2 on the task's
 * runner, sets EXTERNAL_TIMEOUT and reports onAborted from that background thread. A timeout of -1
 * disables the check.
 */
package app.calltask;

import android.os.AsyncTask;

import com.tm.monitoring.RoMonitor;

import netinfo.StorageInfo;

class TimeoutTask extends AsyncTask {

    private TaskListener listener;
    private AutoTestTask task;

    TimeoutTask(TaskListener listener, AutoTestTask task) {
        this.listener = listener;
        this.task = task;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        try {
            if (task.timeout == -1)
                return null;
            // The timeout is in seconds, so 60 gives a trigger 60000 ms after now. Cancellation is
            // noticed within about 500 ms.
            long triggerTime = StorageInfo.getElapsedRealtime() + task.timeout * 1000L;
            if (triggerTime > 0) {
                while (StorageInfo.getElapsedRealtime() < triggerTime) {
                    if (isCancelled()) {
                        return null;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // Nothing to do
                    }
                }
                if (isCancelled()) {
                    return null;
                }
                AutoTestRunnable runnable = task.runner;
                // Without a runner, nothing is reported and the status stays as it was.
                if (runnable != null) {
                    runnable.cancel2();
                    task.status = TaskStatus.EXTERNAL_TIMEOUT;
                    if (listener != null) {
                        listener.onAborted(task);
                    }
                }
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }

        return null;
    }

}
