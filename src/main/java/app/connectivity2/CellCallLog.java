package app.connectivity2;

import android.content.Context;
import android.util.Base64;

import app.store.AppPrefs;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;

import app.time.TimeFormatter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netinfo.StorageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps call event times (alerting, connect) and causes (disconnect, call fail) parsed from log
 * lines newer than a persisted cutoff, and writes them into reports.
 */
public class CellCallLog {


    /**
     * Command run by collectFromLogcat; its standard output is the text that is scanned.
     */
    static final String shellCommand = new String(Base64.decode(new byte[]{98, 71, 57, 110, 89, 50, 70, 48, 73, 67, 49, 50, 73, 72,
            82, 112, 98, 87, 85, 103, 76, 87, 81, 103, 76, 87, 73, 103, 99, 109, 70, 107, 97, 87, 56, 61}, Base64.NO_WRAP));

    /**
     * Matches the logcat prefix "MM-dd HH:mm:ss.SSS" at a line start, and at least one more
     * character must follow it. Groups 1 to 6 are month, day, hour, minute, second and
     * milliseconds.
     */
    private Pattern timestampPattern =
        Pattern.compile("^(\\d{2})\\-(\\d{2})\\s+(\\d{2})\\:(\\d{2})\\:(\\d{2})\\.(\\d{3}).+",
            Pattern.MULTILINE);
    private HashMap alertingTimes;
    private HashMap connectTimes;
    private HashMap disconnectCauses;
    private HashMap callFailCauses;
    private long cutoffTime;
    private HashMap categories;


    private final AvailabilityChecker connectivityTracker;

    public CellCallLog() {
        alertingTimes = new HashMap();
        connectTimes = new HashMap();
        disconnectCauses = new HashMap();
        callFailCauses = new HashMap();
        // Uses the current monotonic time as the default when no cutoff is stored. Lines before
        // the cutoff are never stored.
        this.cutoffTime = AppPrefs.getLastRilLogAppend(StorageInfo.getCurrentTimeMillis());
        // Category ids 0 to 3 are alerting, connect, disconnect and call fail. dispatchEvents and
        // buildSnapshot rely on this order.
        categories = new HashMap(4);
        categories.put(Integer.valueOf(0), alertingTimes);
        categories.put(Integer.valueOf(1), connectTimes);
        categories.put(Integer.valueOf(2), disconnectCauses);
        categories.put(Integer.valueOf(3), callFailCauses);
        connectivityTracker = new AvailabilityChecker(RoMonitor.getContext());
    }

    private void collectFromLogcat() {
        BufferedInputStream inStream = null;
        Process process = null;
        byte[] temp = new byte[100];
        int bytesRead;
        ByteArrayOutputStream outStream = null;
        ArrayList eventLists;

        ArrayList callFailLines = new ArrayList();
        ArrayList disconnectLines = new ArrayList();
        ArrayList connectLines = new ArrayList();
        ArrayList alertingLines = new ArrayList();

        try {
            process = Runtime.getRuntime().exec(shellCommand);
            inStream = new BufferedInputStream(process.getInputStream());
            outStream = new ByteArrayOutputStream();
            // The full command output is held in memory. OutOfMemoryError is caught below and
            // rewrapped so it can be logged as an Exception.
            while ((bytesRead = inStream.read(temp)) > 0) {
                outStream.write(temp, 0, bytesRead);
            }

            String log = outStream.toString();
            collectLinesAfter("< LAST_CALL_FAIL_CAUSE", log, callFailLines);
            collectLinesAfter("onDisconnect:", log, disconnectLines);
            collectLinesAfter("connectTime=", log, connectLines);
            collectLinesAfter(",ALERTING,", log, alertingLines);
        } catch (OutOfMemoryError outerr) {
            RoMonitor.logException(new Exception(outerr.getMessage(), outerr.getCause()));
        } catch (Exception exce) {
            RoMonitor.logException(exce);
        } finally {
            DataCodec.closeQuietly(inStream);
            DataCodec.closeQuietly(outStream);
            if (process != null) {
                process.destroy();
            }
        }

        // Runs even if the command failed. The lists then hold whatever was collected, possibly
        // nothing.
        eventLists = new ArrayList<>(4);
        eventLists.add(alertingLines);
        eventLists.add(connectLines);
        eventLists.add(disconnectLines);
        eventLists.add(callFailLines);
        dispatchEvents(eventLists);
    }

    private String restoreFromStorage() {
        Context ctx = RoMonitor.getContext();
        if (ctx == null)
            return null;
        try {
            String jsonStr = SecureStore.readEncryptedValue(ctx);
            if (jsonStr == null)
                return null;
            JSONObject json = new JSONObject(jsonStr);

            // getJSONArray throws if a key is missing, so the whole restore is logged and returns
            // null. Nothing is dispatched in that case.
            ArrayList connectTimeStrings = toStringList(json.getJSONArray("connect-time"));
            ArrayList callFailCauseStrings = toStringList(json.getJSONArray("call-fail-cause"));
            ArrayList disconnectCauseStrings = toStringList(json.getJSONArray("disconnect-cause"));
            ArrayList allertingTimeStrings = toStringList(json.getJSONArray("alerting-time"));
            // The lists are re-ordered here into category order, not the key order above.
            ArrayList result = new ArrayList(4);
            result.add(allertingTimeStrings);
            result.add(connectTimeStrings);
            result.add(disconnectCauseStrings);
            result.add(callFailCauseStrings);
            dispatchEvents(result);
            return jsonStr;
        } catch (Exception exce) {
            RoMonitor.logException(exce);
        }
        return null;
    }

    private static void collectLinesAfter(
        String marker, String text, List outLines) {
        if (outLines == null)
            return;
        if (marker == null || text == null)
            return;
        int cursor = 0;
        try {
            // A marker on the first line (no newline before it) or on an unterminated last line is
            // skipped. The cursor moves by one, so two markers on one line add that line twice.
            // The duplicate then collapses in the timestamp-keyed maps.
            while ((cursor = text.indexOf(marker, cursor)) > -1) {
                int lineStart = text.lastIndexOf("\n", cursor);
                int lineEnd = text.indexOf("\n", cursor);
                if (lineStart > -1 && lineEnd > -1) {
                    if (lineStart < lineEnd) {
                        String line = text.substring(lineStart + 1, lineEnd);
                        outLines.add(line);
                    }
                }
                cursor = cursor + 1;
            }
        } catch (Exception exc) {
            RoMonitor.logException(exc);
        }
    }

    private Set keysInWindow(HashMap source, long start, long end) {
        Set result = new HashSet();
        for (Object ts : source.keySet()) {
            long time = (Long) ts;
            // The window is widened to 2 s before start and 5 s after end. For example,
            // start=10000 and end=20000 accept keys 8000 through 25000. Keys must be Long, or the
            // cast throws.
            if (start - 2000 <= time && time <= end + 5000)
                result.add(ts);
        }
        return result;
    }

    /**
     * Returns null for a null array. Entries that getString rejects are skipped.
     */
    private static ArrayList toStringList(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList result = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            try {
                String item = array.getString(i);
                result.add(item);
            } catch (JSONException jexce) {

            }
        }
        return result;
    }

    private Date parseTimestamp(String line) {
        try {
            Matcher matcher = timestampPattern.matcher(line);
            if (matcher.find()) {
                Date date = StorageInfo.getCurrentDate();
                // The year and any field not set below come from StorageInfo.getCurrentDate(). The
                // log month is 1-based and Date months are 0-based. For example, "03-14
                // 09:05:07.250" gives month index 2, day 14 and 09:05:07, then adds 250 ms.
                date.setMonth(Integer.valueOf(matcher.group(1)).intValue() - 1);
                date.setDate(Integer.valueOf(matcher.group(2)));
                date.setHours(Integer.valueOf(matcher.group(3)));
                date.setMinutes(Integer.valueOf(matcher.group(4)));
                date.setSeconds(Integer.valueOf(matcher.group(5)));
                long millis = Long.valueOf(matcher.group(6));
                // Date has no millisecond setter, so the milliseconds are added to the epoch
                // value.
                date.setTime(date.getTime() + millis);
                return date;
            }
        } catch (Exception exce) {
            RoMonitor.logException(exce);
        }
        return null;
    }

    private String parseDisconnectCause(String line) {
        try {
            Pattern disconnectCausePattern =
                Pattern.compile("onDisconnect\\:\\s*(.+)", Pattern.MULTILINE);
            Matcher matcher = disconnectCausePattern.matcher(line);
            if (matcher.find()) {
                return matcher.group(1);
            }
        } catch (Exception exception) {
            RoMonitor.logException(exception);
        }
        return null;
    }

    private String parseCallFailCause(String line) {
        try {
            Pattern callFailCausePattern =
                Pattern.compile("\\<\\s*LAST_CALL_FAIL_CAUSE\\s*\\{*(.+)\\}*", Pattern.MULTILINE);
            Matcher matcher = callFailCausePattern.matcher(line);
            if (matcher.find()) {
                return matcher.group(1);
            }
        } catch (Exception exception) {
            RoMonitor.logException(exception);
        }
        return null;
    }

    private void storeAlertingTimes(ArrayList lines) {
        for (String line : (ArrayList<String>) lines) {
            Date date = parseTimestamp(line);
            if (date != null) {
                Long timestamp = date.getTime();
                // Events older than cutoffTime are dropped. A later line with the same millisecond
                // timestamp overwrites the earlier one.
                if (timestamp >= cutoffTime)
                    alertingTimes.put(timestamp, timestamp.toString());
            }
        }
    }

    private void storeDisconnectCauses(ArrayList lines) {
        for (String line : (ArrayList<String>) lines) {
            Date date = parseTimestamp(line);
            if (date != null) {
                Long timestamp = date.getTime();
                if (timestamp >= cutoffTime) {
                    String cause = parseDisconnectCause(line);
                    if (cause != null)
                        disconnectCauses.put(timestamp, cause);
                }
            }
        }
    }

    private void storeConnectTimes(ArrayList lines) {
        for (String line : (ArrayList<String>) lines) {
            Date date = parseTimestamp(line);
            if (date != null) {
                Long timestamp = date.getTime();
                if (timestamp >= cutoffTime)
                    connectTimes.put(timestamp, timestamp.toString());
            }
        }
    }

    private void storeCallFailCauses(ArrayList lines) {
        for (String line : (ArrayList<String>) lines) {
            Date date = parseTimestamp(line);
            if (date != null) {
                Long timestamp = date.getTime();
                if (timestamp >= cutoffTime) {
                    String cause = parseCallFailCause(line);
                    if (cause != null) {
                        callFailCauses.put(timestamp, cause);
                    }
                }
            }
        }
    }

    /**
     * Needs exactly four lists in category order. Any other size is ignored without a message.
     */
    private void dispatchEvents(ArrayList eventLists) {
        if (eventLists == null)
            return;
        if (eventLists.size() != 4)
            return;
        storeAlertingTimes((ArrayList) eventLists.get(0));
        storeConnectTimes((ArrayList) eventLists.get(1));
        storeDisconnectCauses((ArrayList) eventLists.get(2));
        storeCallFailCauses((ArrayList) eventLists.get(3));
    }

    /**
     * Each entry is emitted as tag{time} or tag{time|cause}, with braces removed from the cause so
     * the nesting stays intact. Every map is cleared after it is written, so an event is reported
     * once. Within a category, order follows HashMap iteration, not time.
     */
    private String serializeEvents() {
        StringBuilder sb = new StringBuilder();
        if (alertingTimes != null) {
            for (Long timestamp : (Set<Long>) alertingTimes.keySet()) {
                sb.append("rat{").append(TimeFormatter.formatTimestamp(timestamp)).append("}");
            }
            alertingTimes.clear();
        }

        if (connectTimes != null) {
            for (Long timestamp : (Set<Long>) connectTimes.keySet()) {
                sb.append("rct{").append(TimeFormatter.formatTimestamp(timestamp)).append("}");
            }
            connectTimes.clear();
        }

        if (disconnectCauses != null) {
            for (Long timestamp : (Set<Long>) disconnectCauses.keySet()) {
                String text = (String) disconnectCauses.get(timestamp);
                if (text != null) {
                    sb.append("rdc{").append(TimeFormatter.formatTimestamp(timestamp)).append("|")
                        .append(text.replace("{", "").replace("}", "")).append("}");
                }
            }
            disconnectCauses.clear();
        }

        if (callFailCauses != null) {
            for (Long timestamp : (Set<Long>) callFailCauses.keySet()) {
                String text = (String) callFailCauses.get(timestamp);
                if (text != null) {
                    sb.append("rfc{").append(TimeFormatter.formatTimestamp(timestamp)).append("|")
                        .append(text.replace("{", "").replace("}", "")).append("}");
                }
            }
            callFailCauses.clear();
        }
        return sb.toString();
    }

    public void appendReport(StringBuilder output, long monotonicTimestamp) {
        output.append("RLT{");
        output.append(serializeEvents());
        output.append("}");
        // Moving the cutoff and persisting it keeps later logcat reads or restores from re-adding
        // events already reported.
        cutoffTime = monotonicTimestamp;
        AppPrefs.setLastRilLogAppend(monotonicTimestamp);
    }

    public void startTracking() {
        connectivityTracker.check();
    }

    public AvailabilityChecker.Status getState() {
        return connectivityTracker.getStatus();
    }

    /**
     * Unlike serializeEvents, this leaves the stored maps untouched. The locals shadow the fields
     * of the same names.
     */
    public RecordSummary buildSnapshot(long startTime, long endTime) {
        ArrayList alertingTimes = new ArrayList();
        ArrayList connectTimes = new ArrayList();
        HashMap disconnectCauses = new HashMap();
        HashMap callFailCauses = new HashMap();
        for (Object ocategoryid : categories.keySet()) {
            int categoryid = (Integer) ocategoryid;
            HashMap events = (HashMap) categories.get(ocategoryid);
            Set timestamps = keysInWindow(events, startTime, endTime);
            switch (categoryid) {
                case 0:
                    alertingTimes.addAll(timestamps);
                    break;
                case 1:
                    connectTimes.addAll(timestamps);
                    break;
                case 2:
                    for (Long tstamp : (Set<Long>) timestamps)
                        disconnectCauses.put(tstamp, (String) events.get(tstamp));
                    break;
                case 3:
                    for (Long tstamp : (Set<Long>) timestamps)
                        callFailCauses.put(tstamp, (String) events.get(tstamp));
            }
        }
        return (new RecordSummary(alertingTimes, connectTimes, disconnectCauses, callFailCauses));
    }

    /**
     * AVAILABLE_VIA_UPDATES restores from the encrypted store and returns its raw JSON. AVAILABLE
     * reads logcat and returns null. Any other status does nothing.
     */
    public String fetchEvents() {
        if (connectivityTracker.getStatus() == AvailabilityChecker.Status.AVAILABLE_VIA_UPDATES) {
            return restoreFromStorage();
        } else if (connectivityTracker.getStatus() == AvailabilityChecker.Status.AVAILABLE) {
            collectFromLogcat();
        }
        return null;
    }


}
