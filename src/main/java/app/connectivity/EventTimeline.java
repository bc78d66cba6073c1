/*
 * Gives the app's target SDK level: it reads targetSdkVersion from the application info of the
 * activity's application context.
 */
package app.connectivity;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import app.time.TimeFormatter;
import netinfo.StorageInfo;

public class EventTimeline {

    /**
     * Each code keys the two SparseArrays, and each label prefixes that event's group in the
     * output. Groups are written in declaration order because appendTo walks values().
     */
    public enum EventType {
        OnInit(0, "ini"),
        OnPrepared(1, "pre"),
        OnVideoStarted(2, "sta"),
        OnCompletion(3, "com"),
        OnInfo(4, "inf"),
        OnError(5, "err"),
        OnTimeOut(6, "tim"),
        OnVideoSizeChanged(7, "siz"),
        OnCanceled(8, "can");

        private final int code;
        private final String label;

        private EventType(int code, String label) {
            this.code = code;
            this.label = label;
        }

        final int getCode() {
            return this.code;
        }
    }

    private final long startTime;
    /**
     * Every recorded time is stored as an absolute distance from this value, not as a raw
     * timestamp.
     */
    private final long referenceTime;
    private long endTime;

    /**
     * For each event code, the list in values and the list in times grow together, so index i of
     * one belongs to index i of the other.
     */
    SparseArray values;
    SparseArray times;

    public EventTimeline(long startTime, long referenceTime) {
        this.startTime = startTime;
        this.referenceTime = referenceTime;
        this.endTime = 0L;
        this.values = new SparseArray();
        this.times = new SparseArray();
    }

    /**
     * Writes nothing for a null or empty list and puts the separator only between items, so
     * ["3","5"] with "|" becomes "3|5".
     */
    static void appendJoined(StringBuilder out, List<String> values, String separator) {
        if (values != null && !values.isEmpty()) {
            int limit = values.size();
            for (int index = 0; index < limit; index++) {
                out.append(values.get(index));
                if (index < limit - 1) {
                    out.append(separator);
                }
            }
        }
    }

    /**
     * Walks the value lists and reads the time at the same index, so it depends on the two lists
     * being the same length. Entries are joined with no separator; the separator is used only
     * inside each entry's value list.
     */
    static String joinEntries(List<Long> times, List<List<String>> values, String separator) {
        StringBuilder builder = new StringBuilder();
        if (values != null && !values.isEmpty()) {
            int limit = values.size();
            for (int index = 0; index < limit; index++) {
                appendEntry(times.get(index), values.get(index), builder, separator);
            }
        }
        return builder.toString();
    }

    /**
     * Produces, for example, x{d{250}v{3|5}}, and leaves out the v{...} part when the list is
     * empty or null.
     */
    private static String appendEntry(Long time, java.util.List values, StringBuilder out, String separator) {
        out.append("x{");
        out.append("d{");
        out.append(time);
        out.append("}");

        if (values != null && !values.isEmpty()) {
            out.append("v{");
            appendJoined(out, values, separator);
            out.append("}");
        }

        out.append("}");
        return out.toString();
    }

    /**
     * A null payload is stored as an empty list, so the value list gets one element for every time
     * entry and the index pairing holds.
     */
    private void recordEntry(EventType event, long timestamp, ArrayList payload) {
        if (this.times == null) {
            return;
        }
        if (this.values == null) {
            return;
        }

        List existingTimes = (List) this.times.get(event.code);
        if (existingTimes == null) {
            existingTimes = new ArrayList();
        }
        existingTimes.add(Long.valueOf(distanceFromReference(timestamp)));
        this.times.put(event.code, existingTimes);

        List existingValues = (List) this.values.get(event.code);
        if (existingValues == null) {
            existingValues = new ArrayList();
        }

        if (payload == null) {
            existingValues.add(new ArrayList());
        } else {
            existingValues.add(payload);
        }

        this.values.put(event.code, existingValues);
    }

    /**
     * With a reference of 1000, timestamps 1250 and 750 both give 250, so the sign of the offset
     * is lost.
     */
    private long distanceFromReference(long timestamp) {
        long diff = this.referenceTime - timestamp;
        return Math.abs(diff);
    }

    public void recordEvent(EventType event) {
        recordEntry(event, StorageInfo.getElapsedRealtime(), null);
    }

    public void recordValues(EventType event, int[] values) {
        recordValuesAt(event, values, StorageInfo.getElapsedRealtime());
    }

    /**
     * Turns each int into its decimal string. An empty array gives an empty payload, so that entry
     * is serialized without a v{...} section.
     */
    void recordValuesAt(EventType event, int[] values, long timestamp) {
        ArrayList payload = new ArrayList();
        for (int value : values) {
            payload.add(Integer.toString(value));
        }

        recordEntry(event, timestamp, payload);
    }

    /**
     * The output layout is v{1}dtS{start}dtE{end}, then groups such as
     * inf{x{d{200}v{3|5}}x{d{40}}}, with TimeFormatter deciding how the two times look.
     */
    void appendTo(StringBuilder out) {
        out.append("v{");
        out.append(1);
        out.append("}");
        out.append("dtS{");
        out.append(TimeFormatter.format(this.startTime));
        out.append("}");
        out.append("dtE{");
        out.append(TimeFormatter.format(this.endTime));
        out.append("}");

        EventType[] eventTypes = EventType.values();
        for (EventType event : eventTypes) {
            java.util.List times = (java.util.List) this.times.get(event.getCode());
            java.util.List values = (java.util.List) this.values.get(event.getCode());
            appendEvent(out, event, (List) times, (List) values);
        }
    }

    /**
     * An event type with no recorded times produces no output at all, not even its label.
     */
    void appendEvent(
            StringBuilder out,
            EventType event,
            List timeEntries,
            List valueEntries
    ) {
        if (timeEntries == null || timeEntries.isEmpty()) {
            return;
        }

        out.append(event.label);
        out.append("{");
        out.append(joinEntries(timeEntries, valueEntries, "|"));
        out.append("}");
    }

    public String serialize() {
        StringBuilder sb = new StringBuilder(512);
        appendTo(sb);
        return sb.toString();
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
