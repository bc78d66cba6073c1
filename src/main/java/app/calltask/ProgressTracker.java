/*
 * Reports the progress of a timed task by posting a Handler message to itself every 100 ms. start
 * records the elapsed-realtime start and posts the first message. Each poll writes percent done
 * into task.sequence, reports it and reschedules, until the elapsed time reaches the task's exec
 * period and onFinished is reported. finish and cancel remove pending messages, which ends the
 * loop without any callback.
 */
package app.calltask;

import android.os.Handler;
import android.os.Message;

import netinfo.StorageInfo;

public class ProgressTracker implements TaskRunner, Handler.Callback {

    private static final int MSG_UPDATE_PROGRESS = 200;

    /**
     * Per instance, so trackers running at the same time keep their own elapsed and start time.
     */
    private long lastElapsed;
    private long startTime;
    private final Handler handler = new Handler(this);
    private AutoTestTask task;
    private TaskListener listener;

    ProgressTracker(TaskListener listener, AutoTestTask task) {
        this.task = task;
        this.listener = listener;
    }

    private void pollProgress() {
        if (lastElapsed < task.getExecPeriod()) {
            if (listener != null) {
                // Example: exec period 5000 and elapsed 1250 give sequence 25. lastElapsed is
                // updated only after reporting, so each report shows the previous poll's value,
                // and the first report is 0.
                task.sequence = (int) (lastElapsed * 100 / task.getExecPeriod());
                listener.onProgress(task);
            }
            lastElapsed = Math.abs(StorageInfo.getElapsedRealtime() - startTime);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
        } else {
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onFinished(task);
            }
        }
    }

    @Override
    public void finish() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
                pollProgress();
                break;
        }
        return false;
    }

    @Override
    public void start() {
        startTime = StorageInfo.getElapsedRealtime();
        lastElapsed = 0;
        if (listener != null)
            listener.onStarted(task);
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }
}
