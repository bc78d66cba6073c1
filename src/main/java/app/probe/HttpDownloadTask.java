/*
 * Fetches one URL over HTTP or HTTPS up to iterations times, adding one result per try to a shared
 * list and posting progress to the handler. The constructor posts 310, each successful iteration
 * posts 311 with an int array, and run always ends by posting 312. A failure at any stage (URL
 * parsing, connect, request or reading the body) adds an error result carrying that stage's code
 * and stops the loop, so later iterations never run. interrupt clears a volatile flag that is
 * checked before each iteration.
 */
package app.probe;

import android.os.Handler;

import app.connectivity.HttpConnectionResult;
import dns.ConnectionException;
import dns.ConnectionResultList;
import dns.HttpFetcher;
import dns.HttpsConnection;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The `HttpDownloadTask` class repeatedly connects to a specified URL using HTTP/HTTPS protocol
 * and reports each connection result. It extends the `CancellableTask` class, making it cancellable.
 */
public final class HttpDownloadTask extends CancellableTask {
    private final Handler handler;
    private final String url;
    private final int iterations;
    private final ConnectionResultList collector;
    private final int timeoutMs;
    private volatile boolean running = true;
    /**
     * Sum of the TCP handshake durations over successful iterations, used for the running average
     * in reportProgress.
     */
    private int totalBytes = 0;

    public HttpDownloadTask(final Handler handler, final ConnectionResultList collector, final String url, final int iterations, final int timeoutMs) {
        this.handler = handler;
        this.url = url;
        this.iterations = iterations;
        this.collector = collector;
        this.timeoutMs = timeoutMs;

        this.handler.sendEmptyMessage(310);
    }

    private HttpFetcher createConnection(final URL u) {
        String protocol = u.getProtocol();
        // The protocol match ignores case; any protocol other than https gets a plain HttpFetcher.
        if (protocol.toLowerCase().equals("https")) {
            return new HttpsConnection(u, timeoutMs);
        } else {
            return new HttpFetcher(u, timeoutMs);
        }
    }

    private void reportProgress(final HttpConnectionResult result, final int i) {
        final int tcpHandshakeDuration = result.getTcpHandshakeDuration();
        totalBytes += tcpHandshakeDuration;
        final int iMessages = i + 1;
        // Integer average: handshakes of 30 and 50 on iterations 0 and 1 give 80 / 2 = 40.
        final int messages_avg = totalBytes / iMessages;
        // Percent done uses integer division, so 1 of 3 iterations gives 33.
        handler.obtainMessage(311, new int[]{
                Math.round(iMessages * 100 / iterations),
                tcpHandshakeDuration,
                messages_avg
        }).sendToTarget();
    }

    /**
     * Used when no fetcher exists yet, so a bare result carries the code.
     */
    private void sendError(final ConnectionResultList collector,  final int reason, final String message) {
        final HttpConnectionResult result = new HttpConnectionResult();
        result.setErrorCode(reason);
        result.setErrorMessage(message);
        collector.addResult(result);
    }

    private void closeAndSendError(final ConnectionResultList collector,  final HttpFetcher httpFetcher, final int reason, final String errorMsg) {
        httpFetcher.close();
        collector.addResult(httpFetcher.buildResult(reason, errorMsg));
    }

    @Override
    public void interrupt() {
        this.running = false;
    }

    @Override
    public void run() {
        URL u;

        for (int i = 0; this.running && i < iterations; i++) {
            try {
                u = new URL(url);
            } catch (MalformedURLException e) {
                sendError(collector, 501, e.getMessage());
                break;
            }

            final HttpFetcher httpFetcher = createConnection(u);

            try {
                httpFetcher.connect();
            } catch (ConnectionException e) {
                closeAndSendError(collector, httpFetcher, 510, e.getMessage());
                break;
            } catch (Exception e) {
                closeAndSendError(collector, httpFetcher, 502, e.getMessage());
                break;
            }

            try {
                httpFetcher.performRequest();
            } catch (Exception e) {
                closeAndSendError(collector, httpFetcher, 503, e.getMessage());
                break;
            }

            try {
                // Try to read body
                httpFetcher.readContent();
            } catch (Exception e) {
                closeAndSendError(collector, httpFetcher, 504, e.getMessage());
                break;
            }

            // Only an iteration that passed every stage reaches this point and reports progress.
            httpFetcher.close();
            final HttpConnectionResult result = httpFetcher.getResult();
            collector.addResult(result);
            reportProgress(result, i);
        }

        handler.obtainMessage(312).sendToTarget();
    }
}
