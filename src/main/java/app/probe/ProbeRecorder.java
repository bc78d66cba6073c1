package app.probe;

import android.net.TrafficStats;
import android.os.Handler;

import app.speedtest.DownlinkServer;
import app.speedtest.UplinkServer;

import com.tm.monitoring.RoMonitor;

import json.JsonBuilder;
import netinfo.StorageInfo;
import speedtest.AverageMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Multi-stream throughput test. start() runs one MultiDownloadTask per stream against the downlink
 * URL, startUpload() one UploadTask per stream against the uplink test files. The streams report
 * their stages, chunks and end here; a monitor thread turns the bytes moved into a throughput
 * sample every SAMPLE_MS and ends the test at the time limit or at the data limit.
 *
 * Handler messages (download / upload): 101 / 201 while running, obj int[]{percent done, instant
 * kbit/s, average kbit/s}; 102 / 202 at the end, or 103 / 203 when a stream failed, obj Integer
 * result in kbit/s.
 */
public final class ProbeRecorder {

    /** Receives the timing of every chunk read (download) or written (upload). */
    public interface ChunkListener {
        void onChunk(long t1, long t2, int bytes);

        void onChunkWritten(long t1, long t2, int bytes);
    }

    /** Interval of the throughput samples and progress messages. */
    private static final long SAMPLE_MS = 100L;
    /** Time the streams get to end by themselves once the test is over, before they are interrupted. */
    private static final long GRACE_MS = 3000L;

    private final Handler handler;
    private final int streams;
    private final AverageMode averageMode;
    private final boolean download;
    private final long timeoutMs;

    private final Object lock = new Object();
    private final List<CancellableTask> tasks = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private final List irqs = Collections.synchronizedList(new ArrayList());
    private final List<Long> samples = new ArrayList<>();
    private final StringBuilder stageLog = new StringBuilder();
    private final List<String> urls = new ArrayList<>();

    private long limitBytes;
    private long startTime;
    private long firstByteTime;
    private long lastByteTime;
    private long bytes;
    private long startTrafficBytes;
    private long startMobileBytes;
    private long lastTrafficBytes;
    private long lastMobileBytes;
    private long responseReadTime;
    private int finishedStreams;
    private volatile boolean done;
    private volatile boolean stopped;
    private boolean reported;
    /** Counts the tests started, so a monitor thread of an earlier test stops. */
    private int runId;
    private int errorCode;
    private String errorMessage = "";
    private int result;
    private int average;
    private int percentile50;
    private int percentile60;

    private final ChunkListener chunkListener = new ChunkListener() {
        @Override
        public void onChunk(long t1, long t2, int count) {
            addBytes(t1, t2, count);
        }

        @Override
        public void onChunkWritten(long t1, long t2, int count) {
            addBytes(t1, t2, count);
        }
    };

    public ProbeRecorder(Handler handler, int streams, AverageMode averageMode, boolean download, long timeoutMs) {
        this.handler = handler;
        this.streams = Math.max(1, streams);
        this.averageMode = averageMode;
        this.download = download;
        this.timeoutMs = timeoutMs;
    }

    /** Starts the download streams. */
    public void start(DownlinkServer server, long limitBytes) {
        reset(limitBytes);
        String url = server.getFullDownlinkUrl();
        urls.add(url);
        for (int i = 0; i < streams; i++) {
            tasks.add(new MultiDownloadTask(this, chunkListener, url, irqs));
        }
        launch();
    }

    /** Starts the upload streams, stream i posting to the i-th test file of the server. */
    public void startUpload(UplinkServer server, long limitBytes) {
        reset(limitBytes);
        for (int i = 0; i < streams; i++) {
            String url = server.getTestFileUrl(i);
            if (!urls.contains(url)) {
                urls.add(url);
            }
            tasks.add(new UploadTask(this, chunkListener, url, irqs));
        }
        launch();
    }

    /** Cancels the running test: the streams are interrupted and the end is reported. */
    public void stop() {
        synchronized (lock) {
            done = true;
            stopped = true;
        }
        interruptAll();
    }

    private void reset(long limitBytes) {
        synchronized (lock) {
            this.limitBytes = limitBytes;
            tasks.clear();
            threads.clear();
            irqs.clear();
            samples.clear();
            stageLog.setLength(0);
            urls.clear();
            startTime = StorageInfo.getElapsedRealtime();
            firstByteTime = 0L;
            lastByteTime = 0L;
            bytes = 0L;
            startTrafficBytes = download ? TrafficStats.getTotalRxBytes() : TrafficStats.getTotalTxBytes();
            startMobileBytes = download ? TrafficStats.getMobileRxBytes() : TrafficStats.getMobileTxBytes();
            lastTrafficBytes = startTrafficBytes;
            lastMobileBytes = startMobileBytes;
            responseReadTime = 0L;
            finishedStreams = 0;
            done = false;
            stopped = false;
            reported = false;
            runId++;
            errorCode = 0;
            errorMessage = "";
            result = 0;
            average = 0;
            percentile50 = 0;
            percentile60 = 0;
        }
    }

    private void launch() {
        String name = download ? "ProbeDL" : "ProbeUL";
        for (int i = 0; i < tasks.size(); i++) {
            Thread thread = new Thread(tasks.get(i), name + i);
            threads.add(thread);
            thread.start();
        }
        int run;
        synchronized (lock) {
            run = runId;
        }
        new Thread(() -> monitor(run), name + "Monitor").start();
    }

    private void addBytes(long t1, long t2, int count) {
        if (count <= 0) {
            return;
        }
        synchronized (lock) {
            if (firstByteTime == 0L) {
                firstByteTime = t1;
            }
            lastByteTime = Math.max(lastByteTime, t2);
            bytes += count;
            if (limitBytes > 0 && bytes >= limitBytes && !done) {
                done = true;
                irqs.add(new FailureEvent(FailureEvent.ReasonCode.DATA_LIMIT_REACHED));
            }
        }
    }

    /** Download stage of one stream, with the device's total and mobile received bytes. */
    public void onStage(int stage, long t, long totalBytes, long mobileBytes) {
        recordPhase(stage, t, totalBytes, mobileBytes);
    }

    /** Upload phase of one stream, with the device's total and mobile transmitted bytes. */
    public void recordPhase(int phase, long t, long totalBytes, long mobileBytes) {
        synchronized (lock) {
            stageLog.append(phase).append(':').append(t - startTime).append(';');
            lastTrafficBytes = totalBytes;
            lastMobileBytes = mobileBytes;
        }
    }

    /** Start and end of reading an upload response. */
    public void recordResponseRead(long t, long totalBytes, long mobileBytes) {
        synchronized (lock) {
            responseReadTime = t - startTime;
            lastTrafficBytes = totalBytes;
            lastMobileBytes = mobileBytes;
        }
    }

    public boolean isLimitReached() {
        return done;
    }

    public boolean isDone() {
        return done;
    }

    public void onDownloadFinished(int code, String message) {
        finish(code, message);
    }

    /** End of one stream. A failure while the test is being ended (streams closed) is no error. */
    public void finish(int code, String message) {
        boolean all;
        synchronized (lock) {
            finishedStreams++;
            if (code != 0 && errorCode == 0 && !done) {
                errorCode = code;
                errorMessage = message != null ? message : "";
            }
            all = finishedStreams >= tasks.size();
        }
        if (all) {
            report();
        }
    }

    private void monitor(int run) {
        long lastTick = StorageInfo.getElapsedRealtime();
        long lastBytes = 0L;
        long endTime = 0L;
        while (true) {
            try {
                Thread.sleep(SAMPLE_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            long now = StorageInfo.getElapsedRealtime();
            int percent;
            int instant;
            int avg;
            synchronized (lock) {
                if (reported || run != runId) {
                    return;
                }
                long delta = bytes - lastBytes;
                long elapsed = Math.max(1L, now - lastTick);
                instant = (int) (delta * 8L / elapsed);
                if (firstByteTime > 0L && !done) {
                    samples.add((long) instant);
                }
                avg = averageKbps();
                lastBytes = bytes;
                lastTick = now;
                if (!done && timeoutMs > 0 && now - startTime >= timeoutMs) {
                    done = true;
                    irqs.add(new FailureEvent(FailureEvent.ReasonCode.DURATION_LIMIT_REACHED));
                }
                long byTime = timeoutMs > 0 ? (now - startTime) * 100L / timeoutMs : 0L;
                long byData = limitBytes > 0 ? bytes * 100L / limitBytes : 0L;
                percent = (int) Math.min(100L, Math.max(byTime, byData));
                if (done && endTime == 0L) {
                    endTime = now;
                }
                if (endTime == 0L) {
                    // Sent under the lock, so no progress message follows the end message.
                    handler.obtainMessage(download ? 101 : 201, new int[]{percent, instant, avg}).sendToTarget();
                }
            }
            if (endTime != 0L && now - endTime >= GRACE_MS) {
                // The streams did not end by themselves: close them and report what was measured.
                interruptAll();
                report();
                return;
            }
        }
    }

    private void interruptAll() {
        List<CancellableTask> running;
        synchronized (lock) {
            running = new ArrayList<>(tasks);
        }
        for (CancellableTask task : running) {
            try {
                task.interrupt();
            } catch (Exception e) {
                RoMonitor.logException(e);
            }
        }
    }

    /** Bytes over the time from the first to the last byte, in kbit/s (bits per ms). */
    private int averageKbps() {
        long duration = lastByteTime - firstByteTime;
        if (firstByteTime == 0L || duration <= 0L) {
            return 0;
        }
        return (int) (bytes * 8L / duration);
    }

    private void report() {
        int what;
        synchronized (lock) {
            if (reported) {
                return;
            }
            reported = true;
            average = averageKbps();
            List<Long> sorted = new ArrayList<>(samples);
            Collections.sort(sorted);
            percentile50 = percentile(sorted, 50);
            percentile60 = percentile(sorted, 60);
            result = computeResult(sorted);
            what = download ? (errorCode > 0 ? 103 : 102) : (errorCode > 0 ? 203 : 202);
        }
        handler.obtainMessage(what, Integer.valueOf(result)).sendToTarget();
    }

    private static int percentile(List<Long> sorted, int percent) {
        if (sorted.isEmpty()) {
            return 0;
        }
        int index = (int) Math.ceil(percent / 100.0 * sorted.size()) - 1;
        return sorted.get(Math.max(0, Math.min(sorted.size() - 1, index))).intValue();
    }

    /**
     * AVERAGE: all bytes over the transfer time. The SKIP modes drop the best 10 % and the worst
     * 40 % (30 %) of the samples and average the rest.
     */
    private int computeResult(List<Long> sorted) {
        if (averageMode == AverageMode.AVERAGE || sorted.isEmpty()) {
            return average;
        }
        int worst = averageMode == AverageMode.SKIP_BEST10_WORST30 ? 30 : 40;
        int n = sorted.size();
        int from = n * worst / 100;
        int to = n - n * 10 / 100;
        if (to <= from) {
            return average;
        }
        long sum = 0L;
        for (int i = from; i < to; i++) {
            sum += sorted.get(i);
        }
        return (int) (sum / (to - from));
    }

    public int getResult() {
        return result;
    }

    public int getAverage() {
        return average;
    }

    public int getPercentile50() {
        return percentile50;
    }

    public int getPercentile60() {
        return percentile60;
    }

    public int getSampleCount() {
        synchronized (lock) {
            return samples.size();
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getMaxDurationSec() {
        return timeoutMs / 1000L;
    }

    public long getMaxDataVolumeMb() {
        return limitBytes / 1048576L;
    }

    public String getUrl() {
        synchronized (lock) {
            return String.join(";", urls);
        }
    }

    /** The limit and failure events of the last test (FailureEvent). */
    public List getIrqs() {
        synchronized (irqs) {
            return new ArrayList(irqs);
        }
    }

    /** Streams, bytes, timings and traffic counters of the last test, as report sections. */
    public String getDetails() {
        synchronized (lock) {
            StringBuilder sb = new StringBuilder();
            sb.append("streams{").append(streams).append("}");
            sb.append("bytes{").append(bytes).append("}");
            sb.append("firstByte{").append(firstByteTime > 0L ? firstByteTime - startTime : -1L).append("}");
            sb.append("dur{").append(lastByteTime > firstByteTime ? lastByteTime - firstByteTime : 0L).append("}");
            sb.append("trafficB{").append(lastTrafficBytes - startTrafficBytes).append("}");
            sb.append("mobileB{").append(lastMobileBytes - startMobileBytes).append("}");
            sb.append("stages{").append(stageLog).append("}");
            if (!download) {
                sb.append("respRead{").append(responseReadTime).append("}");
            }
            return sb.toString();
        }
    }

    /** Appends the throughput samples and the HTTP header report of every stream. */
    public void appendTo(StringBuilder sb) {
        List<CancellableTask> done;
        synchronized (lock) {
            sb.append("samples{");
            for (int i = 0; i < samples.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(samples.get(i));
            }
            sb.append("}");
            done = new ArrayList<>(tasks);
        }
        for (CancellableTask task : done) {
            JsonBuilder report = task instanceof MultiDownloadTask ? ((MultiDownloadTask) task).buildReport() : ((UploadTask) task).getStats();
            sb.append(report.toString());
        }
    }
}
