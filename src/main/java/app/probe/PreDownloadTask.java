/*
 * Downloads one test file from the base URL, throws the data away and then posts message 320 to
 * the handler. The loop makes at most one pass: it opens a GET connection, reads until the end of
 * the stream, then calls interrupt. interrupt also runs on every failure and clears the flag,
 * closes the stream and disconnects. Callers get no error detail, because 320 is posted the same
 * way after success, failure or interruption.
 */
package app.probe;

import android.os.Handler;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;
import com.tm.util.DebugLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Downloads a test file from the given base URL.
 */
public class PreDownloadTask extends CancellableTask {
    private final Handler handler;
    private final String url;
    private volatile boolean running = true;
    private InputStream stream = null;
    private HttpURLConnection connection = null;

    public PreDownloadTask(final Handler handler, final String baseUrl) {
        // The random value is chosen once per task, so the URL stays the same within a run; it may
        // be negative.
        this.url = baseUrl + "/testfolder/testvec_00512.bin?param=" + (new Random().nextInt());
        this.handler = handler;
    }

    /**
     * Interrupts the current task.
     */
    @Override
    public void interrupt() {
        running = false;

        DebugLog.logWarning("RO.PreDLMultiTask", "Interrupt()");

        // Close stream
        DataCodec.closeQuietly(stream);

        // Disconnect the connection
        if (connection != null) {
            DebugLog.logWarning("RO.PreDLMultiTask", "Disconnect HttpURLConnection.");
            try {
                connection.disconnect();
                // Nulled so that a later interrupt call skips the disconnect.
                connection = null;
            } catch (Exception e) {
                DebugLog.logDebug("RO.PreDLMultiTask", "Could not disconnect.");
            }
        }

        DebugLog.logWarning("RO.PreDLMultiTask", "Interrupt done.");
    }

    /**
     * Runs the task.
     */
    @Override
    public void run() {
        final Thread currentThread = Thread.currentThread();
        final byte[] buf = new byte[131072];
        URL u;

        // Loop as long as we got data
        while (!currentThread.isInterrupted() && running) {
            try {
                // Connect to URL
                u = new URL(url);

                // Open connection
                connection = (HttpURLConnection) u.openConnection();

                // Set request method
                connection.setRequestMethod("GET");

                // Connect
                connection.connect();

                // Open stream
                stream = connection.getInputStream();
            } catch (Exception e) {
                // interrupt runs before logging, so a partly opened connection is released.
                interrupt();
                RoMonitor.logException(e);
                break;
            }

            try {
                // Check if we got data
                int bytesRead = stream.read(buf);
                // A read that returns 0 also ends the loop.
                while (bytesRead > 0 && !currentThread.isInterrupted() && running) {
                    // Get data
                    bytesRead = stream.read(buf);
                }

            } catch (Exception e) {
                interrupt();
                break;
            }

            // Cleanup
            interrupt();
        }

        handler.obtainMessage(320, null).sendToTarget();
    }
}
