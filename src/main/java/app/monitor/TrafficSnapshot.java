/*
 * Captures interface traffic counters from the platform and from /proc/net/dev as JSON nested
 * under "tcproc", and saves it as metadata under the key "NetworkInterfaces". Construction
 * registers with the monitor and takes one snapshot. Each later appendTo call takes and saves a
 * fresh snapshot and returns its text.
 */
package app.monitor;

import android.net.TrafficStats;

import com.tm.monitoring.MonitorInfo;
import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;

import java.io.BufferedReader;
import java.io.FileReader;

import json.JsonBuilder;
import netinfo.StorageInfo;

public class TrafficSnapshot implements MonitorInfo, MonitorInfo.Formatter2 {

    public TrafficSnapshot() {
        RoMonitor.getInstance()
                      .addTag(this);
        createSnapshot();
    }

    private String createSnapshot() {
        JsonBuilder procJson =
                new JsonBuilder().putNested("tcproc",
                        collectTrafficStats());
        // Store the snapshot as metadata
        String text = procJson.toString();
        RoMonitor.getInstance()
                      .saveMetadata(getSignature(), text);
        return text;
    }

    private JsonBuilder collectTrafficStats() {
        JsonBuilder json = new JsonBuilder();
        json.putTimestamp("ts", StorageInfo.getCurrentTimeMillis());
        BufferedReader tcpInput = null;
        String lastLine = null;
        try {
            // Total bytes received and transmitted
            json.putString("sdkt",
                    TrafficStats.getTotalRxBytes() + "#" + TrafficStats.getTotalTxBytes());
            // Total bytes received and transmitted by the cellular interface, if any.
            json.putString("sdkm",
                    TrafficStats.getMobileRxBytes() + "#" + TrafficStats.getMobileTxBytes());
            // Network interfaces
            tcpInput = new BufferedReader(new FileReader("/proc/net/dev"));
            String readLine;
            int lineNumber = 0;
            while ((readLine = tcpInput.readLine()) != null) {
                // Remember the line being processed
                lastLine = readLine;
                String lineTag = "ln";
                // The first two lines are stored raw as lnp0 and lnp1. Later lines are keyed by
                // index, as ln<n> when a colon follows a name and as lne<n> otherwise.
                if (lineNumber < 2) {
                    // Store the first two input lines
                    json.putString("lnp" + lineNumber, readLine);
                } else {
                    int pos = readLine.indexOf(":");
                    if (pos > 0) {
                        String iface = readLine.substring(0, pos)
                                               .trim();
                        String values = readLine.substring(pos + 1)
                                                .trim();
                        // Merge value columns
                        String filtered = values.replaceAll("\\s+", "#");
                        json.putString(lineTag + lineNumber, filtered + "#" + iface);
                    } else {
                        json.putString(lineTag + "e" + lineNumber, readLine);
                    }
                }
                // Move to the next one
                lineNumber++;
            }
        } catch (Exception e) {
            // Report this exception
            RoMonitor.logException(e);
            // log the last line that was read
            if (lastLine != null) {
                // On failure the JSON keeps the entries already added, plus the last line read as
                // exl and the exception text as exm.
                json.putString("exl", lastLine);
            }
            // exception information
            json.putString("exm", e.toString());
        } finally {
            // Runs on success and failure alike, so the reader opened above is closed either way.
            DataCodec.closeQuietly(tcpInput);
        }
        return json;
    }

    @Override
    public StringBuilder appendTo() {
        // Each call saves another copy of the snapshot as metadata before returning it.
        String traceEvent = createSnapshot();
        return new StringBuilder(traceEvent);
    }

    @Override
    public String getSignature() {
        return "NetworkInterfaces";
    }

    @Override
    public MonitorInfo.Formatter2 getEntryFormatter() {
        return this;
    }

    @Override
    public String getLabel() {
        return "v{1}";
    }
}
