package app.connectivity2;

import app.time.TimeFormatter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The radio-log events that fall into one call's time window: alerting and connect times, and
 * disconnect and call-fail causes keyed by time.
 */
public class RecordSummary {

    private final List alertingTimes;
    private final List connectTimes;
    private final Map disconnectCauses;
    private final Map callFailCauses;

    public RecordSummary(List alertingTimes, List connectTimes, Map disconnectCauses, Map callFailCauses) {
        this.alertingTimes = alertingTimes;
        this.connectTimes = connectTimes;
        this.disconnectCauses = disconnectCauses;
        this.callFailCauses = callFailCauses;
    }

    /**
     * The earliest connect time, or -1 when the window holds no connect event (the call never
     * connected).
     */
    public Long minSecond() {
        if (connectTimes == null || connectTimes.isEmpty()) {
            return Long.valueOf(-1L);
        }
        return (Long) Collections.min((List<Long>) connectTimes);
    }

    /**
     * Writes "RLC{…}" with the same tags as the radio-log report: rat{time}, rct{time},
     * rdc{time|cause} and rfc{time|cause}, each category in time order. Braces are removed from
     * causes so the nesting stays intact.
     */
    public void appendTo(StringBuilder sb) {
        sb.append("RLC{");
        appendTimes(sb, "rat", alertingTimes);
        appendTimes(sb, "rct", connectTimes);
        appendCauses(sb, "rdc", disconnectCauses);
        appendCauses(sb, "rfc", callFailCauses);
        sb.append("}");
    }

    private static void appendTimes(StringBuilder sb, String tag, List times) {
        if (times == null) {
            return;
        }
        Long[] sorted = (Long[]) times.toArray(new Long[0]);
        java.util.Arrays.sort(sorted);
        for (Long timestamp : sorted) {
            sb.append(tag).append("{").append(TimeFormatter.formatTimestamp(timestamp)).append("}");
        }
    }

    private static void appendCauses(StringBuilder sb, String tag, Map causes) {
        if (causes == null) {
            return;
        }
        for (Map.Entry entry : (java.util.Set<Map.Entry>) new TreeMap(causes).entrySet()) {
            String text = (String) entry.getValue();
            if (text != null) {
                sb.append(tag).append("{").append(TimeFormatter.formatTimestamp((Long) entry.getKey())).append("|")
                        .append(text.replace("{", "").replace("}", "")).append("}");
            }
        }
    }
}
