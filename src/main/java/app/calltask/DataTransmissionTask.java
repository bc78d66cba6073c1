package app.calltask;

import com.tm.monitoring.RoMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import netinfo.StorageInfo;

/**
 * Transfers data for a DATA_TRANSMISSION_TASK: downloads from, or uploads to, the configured URL
 * on its own thread until the configured size is reached, the duration has passed or the server
 * ends the transfer. A task without URL or limits is aborted.
 */
public class DataTransmissionTask implements TaskRunner {

    private static final int BUFFER_SIZE = 16 * 1024;
    private static final int TIMEOUT_MS = 15000;

    private final TaskListener listener;
    private final AutoTestTask task;
    private volatile boolean stopped = false;
    private Thread worker;

    DataTransmissionTask(TaskListener listener, AutoTestTask task) {
        this.listener = listener;
        this.task = task;
    }

    @Override
    public void start() {
        DataTransmissionConfig config = task.dataConfig;
        if (config == null || config.getUrl().isEmpty() || (config.getSize() <= 0 && config.getDuration() <= 0)) {
            task.status = TaskStatus.RUN_CONDITION_FAILED;
            if (listener != null) {
                listener.onAborted(task);
            }
            return;
        }
        if (listener != null) {
            listener.onStarted(task);
        }
        worker = new Thread(() -> transfer(config), "DataTransmission");
        worker.start();
    }

    private void transfer(DataTransmissionConfig config) {
        long start = StorageInfo.getElapsedRealtime();
        long deadline = config.getDuration() > 0 ? start + config.getDuration() * 1000L : Long.MAX_VALUE;
        long limit = config.getSize() > 0 ? config.getSize() : Long.MAX_VALUE;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(config.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            byte[] buffer = new byte[BUFFER_SIZE];
            long transferred = 0;
            if (config.getDirection() == DataTransmissionConfig.DIRECTION_UPLOAD) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                if (limit != Long.MAX_VALUE && deadline == Long.MAX_VALUE) {
                    connection.setFixedLengthStreamingMode(limit);
                } else {
                    connection.setChunkedStreamingMode(BUFFER_SIZE);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    while (!stopped && transferred < limit && StorageInfo.getElapsedRealtime() < deadline) {
                        int chunk = (int) Math.min(buffer.length, limit - transferred);
                        out.write(buffer, 0, chunk);
                        transferred += chunk;
                        reportProgress(transferred, limit, start, deadline);
                    }
                }
                int code = connection.getResponseCode();
                if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw new IOException("HTTP " + code);
                }
            } else {
                try (InputStream in = connection.getInputStream()) {
                    int read;
                    while (!stopped && transferred < limit && StorageInfo.getElapsedRealtime() < deadline
                            && (read = in.read(buffer, 0, (int) Math.min(buffer.length, limit - transferred))) > 0) {
                        transferred += read;
                        reportProgress(transferred, limit, start, deadline);
                    }
                }
            }
            if (!stopped) {
                task.status = TaskStatus.SUCCESS;
                if (listener != null) {
                    listener.onFinished(task);
                }
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
            if (!stopped) {
                task.status = TaskStatus.INNER_EXCEPTION;
                if (listener != null) {
                    listener.onAborted(task);
                }
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Progress 0 to 100 in task.sequence, by size when a size is set, otherwise by time.
     */
    private void reportProgress(long transferred, long limit, long start, long deadline) {
        int progress = limit != Long.MAX_VALUE
                ? (int) (transferred * 100 / limit)
                : (int) ((StorageInfo.getElapsedRealtime() - start) * 100 / Math.max(1L, deadline - start));
        if (progress != task.sequence) {
            task.sequence = progress;
            if (listener != null) {
                listener.onProgress(task);
            }
        }
    }

    @Override
    public void cancel() {
        stopped = true;
        if (worker != null) {
            worker.interrupt();
        }
    }

    @Override
    public void finish() {
        stopped = true;
    }
}
