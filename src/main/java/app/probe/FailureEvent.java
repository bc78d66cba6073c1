/*
 * Records why a task stopped as a reason code, the creation time and optional extra values, and
 * writes them as JSON. fromException fills the extras with the given type, the exception's simple
 * class name and its message.
 */
package app.probe;

import java.util.Arrays;

import json.JsonBuilder;
import json.JsonSerializable;
import netinfo.StorageInfo;

/**
 * Describes why a task stopped, with a timestamp and optional extra values.
 */
public class FailureEvent implements JsonSerializable {
    public enum ReasonCode {
        UNKNOWN(-1),
        DATA_LIMIT_REACHED(0),
        DURATION_LIMIT_REACHED(1),
        INNER_EXCEPTION(2);

        private int code;

        ReasonCode(final int code) {
            this.code = code;
        }

        int getCode() {
            return this.code;
        }
    }

    private ReasonCode reason;
    private final long timestamp;
    private Object[] extras;

    public FailureEvent(final ReasonCode reasonCode) {
        this.reason = reasonCode;
        // The time is fixed when the event is created, not when it is serialized.
        this.timestamp = StorageInfo.getCurrentTimeMillis();
    }

    public static FailureEvent fromException(final int type, final Exception e) {
        return new FailureEvent(ReasonCode.INNER_EXCEPTION)
                .withExtras(
                        String.valueOf(type),
                        e.getClass().getSimpleName(),
                        e.getMessage()
                );
    }

    @Override
    public void serialize(final JsonBuilder output) {
        output
                .addInt("rsn", reason.getCode())
                .addLong("ts", timestamp);

        // The ext key is left out when there are no extras.
        if (extras != null && extras.length > 0) {
            output.addList("ext", Arrays.asList(extras));
        }
    }

    /**
     * Replaces any earlier extras and returns this, so it chains after the constructor.
     */
    public FailureEvent withExtras(Object... extra) {
        this.extras = extra;
        return this;
    }
}
