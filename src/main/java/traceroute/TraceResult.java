/*
 * Holds the outcome of one traceroute run: what triggered it, the probe type, start and end
 * timestamps, the hops collected so far and an optional error. Whoever runs the trace creates it
 * at start, appends hops through addHop as they arrive, stamps the end with setEndTs and records
 * failures with setError. serialize then writes it into a JSON report, nesting an error object
 * only when a code or an exception is set. getHops returns the stored list itself, so later
 * appends show up in lists already handed out.
 */
package traceroute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import json.JsonBuilder;
import json.JsonSerializable;

import app.traceroute.TracerouteErrorCode;

import traceroute.TraceRouter.ProbeType;
import traceroute.TraceRouter.TraceReason;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TraceResult implements JsonSerializable {

    public static final Companion Companion = new Companion(null);
    private final TraceReason trigger;
    private final ProbeType method;
    private final long startTs;
    /**
     * Left mutable because the end time is only known when the run finishes; the defaulting
     * constructor starts it at -1.
     */
    private long endTs;
    private final List<TracerouteHop> hops;
    /**
     * The three error fields start null and are overwritten together by setError, after which only
     * errorCode is certain to be non-null.
     */
    private TracerouteErrorCode errorCode;
    private String errorCause;
    private Exception caughtException;

    public TraceResult(TraceReason trigger, ProbeType method, long startTs, long endTs, List<TracerouteHop> hops, TracerouteErrorCode errorCode, String str, Exception exc) {
        Intrinsics.checkNotNullParameter(trigger, "trigger");
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(hops, "results");
        this.trigger = trigger;
        this.method = method;
        this.startTs = startTs;
        this.endTs = endTs;
        this.hops = hops;
        this.errorCode = errorCode;
        this.errorCause = str;
        this.caughtException = exc;
    }

    /**
     * Builds a nested object whose keys appear only for non-null sources: code from the error
     * code's value, msg from the exception message and cause from the cause string.
     */
    private final void writeError(JsonBuilder jsonBuilder) {
        JsonBuilder jsonBuilder2 = new JsonBuilder();
        TracerouteErrorCode tracerouteErrorCode = this.errorCode;
        if (tracerouteErrorCode != null) {
            jsonBuilder2.put("code", tracerouteErrorCode.getValue());
        }
        Throwable th = this.caughtException;
        if (th != null) {
            jsonBuilder2.putString("msg", th.getMessage());
        }
        String str = this.errorCause;
        if (str != null) {
            jsonBuilder2.putString("cause", str);
        }
        jsonBuilder.putObject("error", jsonBuilder2);
    }

    @Override
    public final void serialize(JsonBuilder jsonBuilder) {
        Intrinsics.checkNotNullParameter(jsonBuilder, "message");
        // Keys go out in a fixed order: ts, endTs, trigger, method, then the hops array, where
        // each hop serializes itself.
        jsonBuilder.putLong("ts", this.startTs).putLong("endTs", this.endTs).put("trigger", this.trigger.getValue()).put("method", this.method.getValue()).putArray("hops", "e", (Collection<? extends JsonSerializable>) this.hops);
        // A cause string alone produces no error object; a code or an exception must be present.
        if (this.errorCode != null || this.caughtException != null) {
            writeError(jsonBuilder);
        }
    }

    public final void addHop(TracerouteHop tracerouteHop) {
        Intrinsics.checkNotNullParameter(tracerouteHop, "hop");
        this.hops.add(tracerouteHop);
    }

    public final List<TracerouteHop> getHops() {
        return this.hops;
    }

    public final long getStartTs() {
        return this.startTs;
    }

    /**
     * Compares all eight fields, with enums by identity and the rest by null-safe equals, so the
     * hop lists must hold equal hops in the same order.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TraceResult)) {
            return false;
        }
        TraceResult traceResult = (TraceResult) other;
        if (this.trigger != traceResult.trigger) {
            return false;
        }
        if (this.method != traceResult.method) {
            return false;
        }
        if (this.startTs != traceResult.startTs) {
            return false;
        }
        if (this.endTs != traceResult.endTs) {
            return false;
        }
        if (!Intrinsics.areEqual(this.hops, traceResult.hops)) {
            return false;
        }
        if (this.errorCode != traceResult.errorCode) {
            return false;
        }
        if (!Intrinsics.areEqual(this.errorCause, traceResult.errorCause)) {
            return false;
        }
        if (Intrinsics.areEqual(this.caughtException, traceResult.caughtException)) {
            return true;
        }
        return false;
    }

    public final void setEndTs(long endTs) {
        this.endTs = endTs;
    }

    /**
     * Replaces all three fields at once, so passing null for the exception or cause clears an
     * earlier one.
     */
    public final void setError(TracerouteErrorCode errorCode, Exception caughtException, String str) {
        Intrinsics.checkNotNullParameter(errorCode, "type");
        this.errorCode = errorCode;
        this.caughtException = caughtException;
        this.errorCause = str;
    }

    /**
     * Folds the same fields that equals compares with the usual multiplier of 31, and null error
     * fields count as 0, so equal results hash alike.
     */
    @Override
    public int hashCode() {
        int iHashCode = ((((((this.trigger.hashCode() * 31) + this.method.hashCode()) * 31) + Long.hashCode(this.startTs)) * 31) + Long.hashCode(this.endTs)) * 31;
        int iHashCode2 = (iHashCode + this.hops.hashCode()) * 31;
        TracerouteErrorCode tracerouteErrorCode = this.errorCode;
        int iHashCode3 = (iHashCode2 + (tracerouteErrorCode == null ? 0 : tracerouteErrorCode.hashCode())) * 31;
        String str = this.errorCause;
        int iHashCode4 = (iHashCode3 + (str == null ? 0 : str.hashCode())) * 31;
        Exception exc = this.caughtException;
        return iHashCode4 + (exc != null ? exc.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "TraceRouteResult(trigger=" + this.trigger + ", method=" + this.method + ", startTs=" + this.startTs + ", endTs=" + this.endTs + ", results=" + this.hops + ", errorCode=" + this.errorCode + ", errorCause=" + this.errorCause + ", caughtException=" + this.caughtException + ")";
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Mask 248 defaults every optional parameter, so the 0L end time passed here becomes -1,
         * the hops become a new empty ArrayList and the error fields become null; the start time
         * is -1.
         */
        public final TraceResult createDefault() {
            return new TraceResult(TraceReason.Unknown, ProbeType.ICMP, -1L, 0L, null, null, null, null, 248, null);
        }
    }

    /**
     * Each set bit of i swaps in a default for one trailing parameter: 8 sets endTs to -1, 16
     * makes a new ArrayList, and 32, 64 and 128 null the error code, cause and exception. For
     * example, 248 = 8+16+32+64+128 defaults all five.
     */
    public TraceResult(TraceReason traceReason, ProbeType probeType, long j, long j2, List list, TracerouteErrorCode tracerouteErrorCode, String str, Exception exc, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(traceReason, probeType, j, (i & 8) != 0 ? -1L : j2, (i & 16) != 0 ? new ArrayList() : list, (i & 32) != 0 ? null : tracerouteErrorCode, (i & 64) != 0 ? null : str, (i & 128) != 0 ? null : exc);
    }
}
