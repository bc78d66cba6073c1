/*
 * Runs a DNS lookup of one domain against one server up to attempts times, adding one result per
 * attempt to a shared result list. The constructor already posts message 800 to the handler, and
 * run posts 802 once its loop ends, whether it finished, failed or was interrupted. Each attempt
 * makes a new DnsClient and goes through building the query, resolving the server, sending,
 * receiving and parsing. The first stage that throws records an error result with that stage's
 * code and ends all remaining attempts. interrupt only clears a flag read before each attempt, so
 * an attempt already under way still completes.
 */
package app.probe;

import android.os.Handler;

import dns.DnsClient;
import dns.DnsRequestResult;
import dns.RequestResultList;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public final class DnsLookupTask extends CancellableTask {
    private final Handler handler;
    private final RequestResultList collector;
    private final String dnsUrl;
    private final int attempts;
    private final int port;
    private final int timeoutMs;
    private final String domain;
    /**
     * Replaced at the start of every attempt; reportError reads it, so it must only be called
     * after this field holds the current attempt's client.
     */
    private DnsClient dnsRequest;
    /**
     * Volatile so that a call to interrupt from another thread is seen by the loop condition in
     * run.
     */
    private volatile boolean running;

    public DnsLookupTask(final Handler handler, final RequestResultList dnsRequestCollector, final String dnsUrl, final int attempts, final String lookUpDomain, final int port, final int timeoutMs) {
        this.handler = handler;
        this.collector = dnsRequestCollector;
        this.dnsUrl = dnsUrl;
        this.attempts = attempts;
        this.domain = lookUpDomain;
        this.port = port;
        this.timeoutMs = timeoutMs;

        this.running = true;
        this.handler.sendEmptyMessage(800);
    }

    /**
     * Takes the client's partial result, closes the client, then stamps the code and message on
     * that result; a null message is stored as an empty string.
     */
    private void reportError(RequestResultList collector, int reason, String errorMsg) {
        final DnsRequestResult result = dnsRequest.getResult();
        dnsRequest.close();
        result.setErrorCode(reason);
        result.setErrorMessage(errorMsg != null ? errorMsg : "");
        collector.addResult(result);
    }

    @Override
    public void interrupt() {
        this.running = false;
    }

    @Override
    public void run() {
        byte[] request;
        byte[] response;
        InetAddress inetDns;

        // With attempts of zero or less no lookup runs, but 802 is still posted.
        for (int i = 0; this.running && i < this.attempts; i++) {
            this.dnsRequest = new DnsClient();

            try {
                request = dnsRequest.buildQuery(domain);
            } catch (IOException e) {
                this.reportError(collector, 504, e.getMessage());
                break;
            }

            try {
                inetDns = dnsRequest.resolve(this.dnsUrl);
            } catch (UnknownHostException e) {
                this.reportError(collector, 501, e.getMessage());
                break;
            }

            try {
                dnsRequest.send(inetDns, this.port, request, timeoutMs);
            } catch (IOException e) {
                this.reportError(collector, 505, e.getMessage());
                break;
            }

            try {
                response = dnsRequest.receive();
            } catch (IOException e) {
                this.reportError(collector, 502, e.getMessage());
                break;
            }

            try {
                dnsRequest.parseResponse(response);
            } catch (IOException e) {
                this.reportError(collector, 503, e.getMessage());
                break;
            }

            dnsRequest.close();
            collector.addResult(dnsRequest.getResult());
        }

        this.handler.sendEmptyMessage(802);
    }
}
