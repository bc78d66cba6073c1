package app.call.monitor;

import app.time.TimeFormatter;

/**
 * One row of the system call log. Callers read the talk time in seconds through getCallType and
 * the CallLog.Calls type (1 incoming, 2 outgoing, 3 missed, ... 7) through getDuration; the
 * getters keep those caller names.
 */
public class CallLogEntry {

    private final long timestamp;
    private final int durationSeconds;
    private final int logType;
    private final String hashedNumber;

    public CallLogEntry(long timestamp, int durationSeconds, int logType, String hashedNumber) {
        this.timestamp = timestamp;
        this.durationSeconds = durationSeconds;
        this.logType = logType;
        this.hashedNumber = hashedNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** Talk time in seconds; 0 when the call never connected. */
    public int getCallType() {
        return durationSeconds;
    }

    /** The call-log type code (CallLog.Calls.TYPE). */
    public int getDuration() {
        return logType;
    }

    public String getHashedNumber() {
        return hashedNumber;
    }

    public void appendTo(StringBuilder sb) {
        sb.append("CL{");
        sb.append("ts{").append(TimeFormatter.format(timestamp)).append("}");
        sb.append("du{").append(durationSeconds).append("}");
        sb.append("ty{").append(logType).append("}");
        sb.append("}");
    }
}
