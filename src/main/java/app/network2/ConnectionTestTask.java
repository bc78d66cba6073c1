/*
 * Fetches one HTTP or HTTPS URL on the thread that runs it and hands an HttpConnectionResult to
 * the listener three seconds later through the event scheduler. run does connect, request and read
 * in that order. The first step that fails sets an error code (501 URL, 510 or 502 connect, 503
 * request, 504 read) and stops the attempt. The start timestamp given at construction, not the
 * finish time, is passed back with the result.
 */
package app.network2;

import app.connectivity.HttpConnectionResult;

import app.probe.CancellableTask;

import app.scheduling.Schedulers;

import dns.ConnectionException;
import dns.HttpFetcher;
import dns.HttpsConnection;

import java.net.URL;
import java.util.concurrent.TimeUnit;

public class ConnectionTestTask extends CancellableTask {
    /**
     * Cleared by interrupt or after a successful read. Every path either breaks or clears it, so
     * the loop body runs at most once; if it is cleared before run, the result has error code 0
     * and no connection.
     */
    private boolean running = true;
    private final ResultListener listener;

    interface ResultListener {
        void onResult(long timestamp, HttpConnectionResult result);
    }

    private String url;
    private long startTime;

    ConnectionTestTask(String url, long startTime, ResultListener listener) {
        this.listener = listener;
        this.url = url;
        this.startTime = startTime;
    }

    private HttpFetcher createConnection(URL url) {
        // Any protocol other than https, compared in lower case, gets a plain HttpFetcher.
        boolean isHttps = url.getProtocol().toLowerCase().equals("https");
        return isHttps ? new HttpsConnection(url) : new HttpFetcher(url);
    }

    private void notifyListener(long timestamp, HttpConnectionResult result) {
        ResultListener localHandler = this.listener;
        // With a null listener the result is dropped.
        if (localHandler != null) {
            localHandler.onResult(timestamp, result);
        }
    }

    // Delivers the result with a delay of three seconds
    private void scheduleNotify(long timestamp, HttpConnectionResult result) {
        Schedulers.eventScheduler().schedule(3, TimeUnit.SECONDS, () -> notifyListener(timestamp, result));
    }

    @Override
    public void interrupt() {
        running = false;
    }

    @Override
    public void run() {
        HttpFetcher connection;
        int errorCode = 0;
        String errorMessage = "";
        connection = null;
        int statusCode = 0;
        while (running) {
            URL url;
            try {
                url = new URL(this.url);
            } catch (Exception e) {
                errorCode = 501;
                errorMessage = e.getMessage();
                break;
            }
            connection = createConnection(url);
            try {
                connection.connect();
            } catch (ConnectionException e) {
                errorCode = 510;
                errorMessage = e.getMessage();
                break;

            } catch (Exception e) {
                errorCode = 502;
                errorMessage = e.getMessage();
                break;
            }

            try {
                connection.performRequest();
            } catch (Exception e) {
                errorCode = 503;
                errorMessage = e.getMessage();
                break;
            }

            try {
                connection.readContent();
            } catch (Exception e) {
                errorCode = 504;
                errorMessage = e.getMessage();
                break;
            }

            // The status is read only after the content has been read successfully, so any failure
            // leaves the HTTP code at 0.
            statusCode = connection.getStatusCode();
            running = false;
        }

        HttpConnectionResult result;
        // The connection is closed before its result is built; a fresh result is used only when no
        // connection was created, as after a URL parse failure.
        if (connection != null) {
            connection.close();
            result = connection.buildResult(errorCode, errorMessage);
        }
        else {
            result = new HttpConnectionResult();
            result.setErrorCode(errorCode);
            result.setErrorMessage(errorMessage);
        }
        result.setHttpCode(statusCode);
        this.scheduleNotify(this.startTime, result);
    }
}
