/*
 * Downloads one URL with GET. At five stages it reports a timestamp plus the total and mobile
 * received-byte counters to the ProbeRecorder, then reads the body and passes each read's start
 * time, end time and byte count to the chunk listener. The outer loop makes at most one pass:
 * every failing step adds a FailureEvent with its stage code and breaks, and a completed read is
 * followed by interrupt, which clears running. Because interrupt also closes the stream and
 * disconnects, another thread can use it to stop a download. run always ends with
 * onDownloadFinished, passing the last error code (0 if none) and its message.
 */
package app.probe;

import android.net.TrafficStats;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;
import com.tm.util.DebugLog;

import dns.HeaderReport;
import json.JsonBuilder;
import netinfo.StorageInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads from a URL, reporting traffic counters per stage and each read chunk.
 */
public class MultiDownloadTask extends CancellableTask {
    private volatile boolean running = true;
    /**
     * Kept in fields so that interrupt can close the stream and drop the connection that run
     * opened.
     */
    private InputStream inputStream = null;
    private HttpURLConnection connection = null;
    /**
     * Filled from the connection right after connect; buildReport reads it.
     */
    private final HeaderReport collector = new HeaderReport();
    private final List results;
    private final String url;
    private final ProbeRecorder listener;
    private final ProbeRecorder.ChunkListener counter;

    /**
     * results may be null, in which case addResult records nothing.
     */
    MultiDownloadTask(ProbeRecorder listener, ProbeRecorder.ChunkListener counter, String url, List results) {
        this.listener = listener;
        this.counter = counter;
        this.url = url;
        this.results = results;
    }

    /**
     * Interrupts the current task.
     */
    @Override
    public void interrupt() {
        // Cleared before anything is closed, so the read loops end at their next check.
        running = false;

        DebugLog.logWarning("RO.DLMultiTask", "Interrupt()");

        // Close stream
        DataCodec.closeQuietly(inputStream);

        // Disconnect the connection
        if (connection != null) {
            DebugLog.logWarning("RO.DLMultiTask", "Disconnect HttpURLConnection.");
            try {
                connection.disconnect();
                // Nulled so that a later interrupt call skips the disconnect.
                connection = null;
            } catch (Exception e) {
                DebugLog.logDebug("RO.DLMultiTask", "Could not disconnect.");
            }
        }

        DebugLog.logWarning("RO.DLMultiTask", "Interrupt done.");
    }

    /**
     * Returns the report built from the collected connection data.
     */
    JsonBuilder buildReport() {
        return collector.toJsonObject();
    }

    /**
     * Adds the event to the result list, if any, and interrupts the task.
     */
    public void addResult(FailureEvent event) {
        if (results != null && event != null) {
            results.add(event);
        }

        // Every recorded failure therefore also stops the task and releases the stream and
        // connection.
        interrupt();
    }

    /**
     * Runs the task.
     */
    @Override
    public void run() {
        final Thread currentThread = Thread.currentThread();
        // One 131072-byte buffer is reused for every read; its contents are never looked at.
        final byte[] b = new byte[131072];
        long t;
        long txB;
        long rxB;
        String lastExceptionMessage = "";
        int errorCode = 0;

        // Loop as long as we got data
        while (!currentThread.isInterrupted() && running) {
            // Start timer
            t = StorageInfo.getElapsedRealtime();
            // txB takes the device-wide received-byte count and rxB the mobile one; they are
            // passed as the third and fourth arguments of onStage.
            txB = TrafficStats.getTotalRxBytes();
            rxB = TrafficStats.getMobileRxBytes();
            // Stage 0 comes before URL parsing. Stage 1 follows parsing, 2 follows setting the
            // method, 3 follows connect and 4 follows opening the input stream.
            listener.onStage(0, t, txB, rxB);

            // Connect to URL
            URL u;

            try {
                u = new URL(url);

                // Update
                txB = TrafficStats.getTotalRxBytes();
                rxB = TrafficStats.getMobileRxBytes();
                t = StorageInfo.getElapsedRealtime();
                listener.onStage(1, t, txB, rxB);
            } catch (Exception e) {
                lastExceptionMessage = e.getMessage();
                RoMonitor.logException(e);
                // Stored so that onDownloadFinished reports it after the break.
                errorCode = 501;
                addResult(FailureEvent.fromException(501, e));
                break;
            }

            try {
                // Open connection
                connection = (HttpURLConnection) u.openConnection();

                // Set request method
                connection.setRequestMethod("GET");

                // Update
                txB = TrafficStats.getTotalRxBytes();
                rxB = TrafficStats.getMobileRxBytes();
                t = StorageInfo.getElapsedRealtime();
                listener.onStage(2, t, txB, rxB);

                // Connect
                connection.connect();

                // Headers are taken before the body is opened, so they stay available to
                // buildReport if a later step fails.
                collector.collectFromConnection(u, connection);

            } catch (Exception e) {
                lastExceptionMessage = e.getMessage();
                RoMonitor.logException(e);
                errorCode = 502;
                addResult(FailureEvent.fromException(502, e));
                break;
            }

            try {
                // Update
                txB = TrafficStats.getTotalRxBytes();
                rxB = TrafficStats.getMobileRxBytes();
                t = StorageInfo.getElapsedRealtime();
                listener.onStage(3, t, txB, rxB);

                // Open stream
                inputStream = connection.getInputStream();

                // Update
                txB = TrafficStats.getTotalRxBytes();
                rxB = TrafficStats.getMobileRxBytes();
                t = StorageInfo.getElapsedRealtime();
                listener.onStage(4, t, txB, rxB);
            } catch (Exception e) {
                lastExceptionMessage = e.getMessage();
                RoMonitor.logException(e);
                errorCode = 503;
                addResult(FailureEvent.fromException(503, e));
                break;
            }

            // Try
            try {
                // The first read is always passed to onChunk, even when it returns -1. The loop
                // then keeps reading while each read returned data, and the read that ends it (0
                // or -1) is also reported. The limit check runs after each loop read but not after
                // the first one. A body of 200000 bytes might arrive as 131072, 68928 and -1,
                // which gives three onChunk calls.
                long t1;
                long t2;

                // Get time stamp
                t1 = StorageInfo.getElapsedRealtime();

                // Get data
                int bytesRead = inputStream.read(b);

                // Get time stamp
                t2 = StorageInfo.getElapsedRealtime();

                // Accept chunk
                counter.onChunk(t1, t2, bytesRead);

                // Check if we got data
                while (bytesRead > 0 && !currentThread.isInterrupted() && running) {
                    // Get time stamp
                    t1 = StorageInfo.getElapsedRealtime();

                    // Get data
                    bytesRead = inputStream.read(b);

                    // Get time stamp
                    t2 = StorageInfo.getElapsedRealtime();

                    // Accept chunk
                    counter.onChunk(t1, t2, bytesRead);

                    // Check for limit
                    if (listener.isLimitReached()) break;
                }

            } catch (Exception e) {
                // Read failures end here with code 505 and, unlike the other stages, are not
                // passed to RoMonitor.logException.
                lastExceptionMessage = e.getMessage();
                errorCode = 505;
                addResult(FailureEvent.fromException(505, e));
                break;
            }

            // Cleanup
            interrupt();
        }

        // Notify
        listener.onDownloadFinished(errorCode, lastExceptionMessage);
    }
}
