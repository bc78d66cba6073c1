package app.calltask;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.tm.monitoring.RoMonitor;

import app.result.TestResult;
import speedtest.SpeedTestController;
import speedtest.SpeedTestFactory;
import speedtest.SpeedTestListener;

/**
 * Runs the speed test of an AUTOSPEEDTEST task on the looper it is given (the task's own
 * "AutoSpeedThread"), with the task's speed-test settings, and reports start, progress and end to
 * the listener.
 */
final class TaskHandler extends Handler implements TaskRunner, SpeedTestListener {

    private final TaskListener listener;
    private final AutoTestTask task;
    private SpeedTestController controller;
    private boolean ended = false;

    TaskHandler(TaskListener listener, AutoTestTask task, Looper looper) {
        super(looper);
        this.listener = listener;
        this.task = task;
    }

    /**
     * The test is built and started on this handler's looper. A test that cannot start aborts the
     * task.
     */
    @Override
    public void start() {
        post(() -> {
            try {
                controller = new SpeedTestFactory(RoMonitor.getContext(), TaskHandler.this, task.speedTestConfig).create();
                if (listener != null) {
                    listener.onStarted(task);
                }
                if (!controller.startSpeedtest()) {
                    abort(TaskStatus.RUN_CONDITION_FAILED);
                }
            } catch (Exception e) {
                RoMonitor.logException(e);
                abort(TaskStatus.INNER_EXCEPTION);
            }
        });
    }

    @Override
    public void cancel() {
        post(() -> {
            if (controller != null) {
                controller.cancelSpeedtest();
            }
        });
    }

    @Override
    public void finish() {
        removeCallbacksAndMessages(null);
    }

    private void abort(TaskStatus status) {
        if (ended) {
            return;
        }
        ended = true;
        task.status = status;
        if (listener != null) {
            listener.onAborted(task);
        }
    }

    @Override
    public void onSpeedtestFinished(String testId) {
        if (ended) {
            return;
        }
        ended = true;
        task.status = TaskStatus.SUCCESS;
        if (listener != null) {
            listener.onFinished(task);
        }
    }

    @Override
    public void onSpeedtestCancelled(String testId, CancelReason reason) {
        abort(TaskStatus.INNER_EXCEPTION);
    }

    @Override
    public void onSpeedtestNotStarted(ErrorReason reason) {
        abort(TaskStatus.RUN_CONDITION_FAILED);
    }

    /**
     * Progress of the running part, 0 to 100, is kept in task.sequence as for other tasks.
     */
    @Override
    public void onTaskProgress(SpeedTestController.TaskType taskType, double progress, double metrics) {
        task.sequence = (int) progress;
        if (listener != null) {
            listener.onProgress(task);
        }
    }

    @Override
    public void onServerRequestStarted() {
    }

    @Override
    public void onServerRequestFinished() {
    }

    @Override
    public void onSpeedtestStarted(String testId) {
    }

    @Override
    public void onTaskFinished(SpeedTestController.TaskType taskType, TestResult result) {
    }

    @Override
    public void onTaskStarted(SpeedTestController.TaskType taskType) {
    }

    /**
     * A scheduled test runs without a screen, so there is no WebView for website tasks.
     */
    @Override
    public WebView getWebView() {
        return null;
    }
}
