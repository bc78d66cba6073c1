/*
 * Collects what is reported about one latency scan: three timestamps, environment snapshots taken
 * before and after the run, and the per-step results wrapped as JSON-serialisable objects. When a
 * scan starts, LatencyScanManager sets initTs and startTs and calls createPreMessage. When it
 * ends, the manager calls storeResults, createPostMessage and setEndTs, in that order.
 * LatencyReportBuilder then reads everything back through the getters. Successful and failed steps
 * share the LatencyResult base, so one list holds both kinds and each kind writes its own fields.
 */
package latency;

import com.tm.monitoring.MonitoringReportBuilder;

import java.util.ArrayList;
import java.util.Iterator;

import json.JsonBuilder;
import json.JsonSerializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import netinfo.StorageInfo;

import latency.scan.LatencyTestResult;
import latency.scan.LatencyTestResultData;
import latency.scan.LatencyTestResultError;
import latency.scan.LatencyTestResults;

public final class LatencyScanResults {

    /**
     * Null until createPreMessage runs; the report builder leaves it out while it is null.
     */
    private JsonBuilder preMessage;

    /**
     * Null until createPostMessage runs, with the same handling in the report builder.
     */
    private JsonBuilder postMessage;

    /**
     * All three timestamps start at construction time, so a timestamp that is never set explicitly
     * reports when this object was created.
     */
    private long initTs = StorageInfo.getCurrentTimeMillis();

    private long startTs = StorageInfo.getCurrentTimeMillis();

    private long endTs = StorageInfo.getCurrentTimeMillis();

    /**
     * Holds only LatencySuccessResult and LatencyErrorResult entries, filled by storeResults.
     */
    private ArrayList results = new ArrayList();

    /**
     * Like createPreMessage, it passes startTs rather than endTs. LatencyScanManager sets endTs
     * only after this call.
     */
    public final void createPostMessage() {
        this.postMessage = MonitoringReportBuilder.buildEnvReportAt(MonitoringReportBuilder.EnvPhase.POST, this.startTs);
    }

    public final void createPreMessage() {
        this.preMessage = MonitoringReportBuilder.buildEnvReportAt(MonitoringReportBuilder.EnvPhase.PRE, this.startTs);
    }

    /**
     * Replaces any earlier list instead of appending, so a second call keeps only the second set
     * of steps. Steps that are neither data nor error results are dropped; for example, three
     * steps of which one has another type give a two-entry list.
     */
    public final void storeResults(LatencyTestResults latencyTestResults) {
        Intrinsics.checkNotNullParameter(latencyTestResults, "results");
        results = new ArrayList();
        Iterator it = latencyTestResults.getSteps().iterator();
        while (it.hasNext()) {
            LatencyTestResult testResult = (LatencyTestResult) it.next();
            if (testResult instanceof LatencyTestResultData) {
                results.add(new LatencySuccessResult((LatencyTestResultData) testResult));
            } else if (testResult instanceof LatencyTestResultError) {
                results.add(new LatencyErrorResult((LatencyTestResultError) testResult));
            }
        }
    }

    public final long getEndTs() {
        return this.endTs;
    }

    public final JsonBuilder getPostMessage() {
        return this.postMessage;
    }

    public final JsonBuilder getPreMessage() {
        return this.preMessage;
    }

    public final long getInitTs() {
        return this.initTs;
    }

    public final ArrayList getResults() {
        return this.results;
    }

    public final long getStartTs() {
        return this.startTs;
    }

    public final void setEndTs(long j) {
        this.endTs = j;
    }

    public final void setInitTs(long j) {
        this.initTs = j;
    }

    public final void setStartTs(long j) {
        this.startTs = j;
    }

    /**
     * Common base that lets both result kinds share one list and be written as JSON through
     * serialize.
     */
    public static abstract class LatencyResult implements JsonSerializable {
        private LatencyResult() {
        }

        public LatencyResult(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Wraps a completed step; equality, hash and text all come from the wrapped data object.
     */
    public static final class LatencySuccessResult extends LatencyResult {
        private final LatencyTestResultData dataResult;

        public LatencySuccessResult(LatencyTestResultData latencyTestResultData) {
            super(null);
            Intrinsics.checkNotNullParameter(latencyTestResultData, "dataResult");
            this.dataResult = latencyTestResultData;
        }

        @Override
        public void serialize(JsonBuilder message) {
            Intrinsics.checkNotNullParameter(message, "message");
            message.put("testindex", this.dataResult.getTestIndex()).put("iterationindex", this.dataResult.getIterationIndex()).put("endpoint", this.dataResult.getTestEndpoint().getType().getValue()).putString("ip", this.dataResult.getTestEndpoint().getIp()).putString("url", this.dataResult.getTestEndpoint().getUrl()).putNumber("responseTimeMs", this.dataResult.getResponseTimeMsec()).putNumber("intertestDelayMs", this.dataResult.getIntertestDelayMsec()).put("payloadsizeBytes", this.dataResult.getPayloadSize().getSize()).putTimestamp("startTs", this.dataResult.getStartTimestamp()).putTimestamp("endTs", this.dataResult.getStopTimestamp()).putNumber("startTsNanos", this.dataResult.getStartNanos()).putNumber("endTsNanos", this.dataResult.getStopNanos());
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof LatencySuccessResult)) {
                return false;
            }
            LatencySuccessResult latencySuccessResult = (LatencySuccessResult) obj;
            if (!Intrinsics.areEqual(this.dataResult, latencySuccessResult.dataResult)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return this.dataResult.hashCode();
        }

        @Override
        public String toString() {
            return "LatencyScanResultData(dataResult=" + this.dataResult + ")";
        }
    }

    /**
     * Wraps a failed step; equality, hash and text all come from the wrapped error object.
     */
    public static final class LatencyErrorResult extends LatencyResult {
        private final LatencyTestResultError errorResult;

        public LatencyErrorResult(LatencyTestResultError latencyTestResultError) {
            super(null);
            Intrinsics.checkNotNullParameter(latencyTestResultError, "errorResult");
            this.errorResult = latencyTestResultError;
        }

        @Override
        public void serialize(JsonBuilder message) {
            Intrinsics.checkNotNullParameter(message, "message");
            message.put("testindex", this.errorResult.getTestIndex()).put("iterationindex", this.errorResult.getIterationIndex()).put("endpoint", this.errorResult.getTestEndpoint().getType().getValue()).putString("ip", this.errorResult.getTestEndpoint().getIp()).putString("url", this.errorResult.getTestEndpoint().getUrl()).putString("responseTimeMs", "").put("payloadsizeBytes", this.errorResult.getPayloadSize().getSize()).put("error", this.errorResult.getErrorType().getCode()).putString("errorMsg", this.errorResult.getErrorMessage());
            Number intertestDelayMsec = this.errorResult.getIntertestDelayMsec();
            if (intertestDelayMsec != null) {
                message.putNumber("intertestDelayMs", intertestDelayMsec.longValue());
            }
            Number startTimestamp = this.errorResult.getStartTimestamp();
            if (startTimestamp != null) {
                message.putTimestamp("startTs", startTimestamp.longValue());
            }
            Number stopTimestamp = this.errorResult.getStopTimestamp();
            if (stopTimestamp != null) {
                message.putTimestamp("endTs", stopTimestamp.longValue());
            }
            Number startNanos = this.errorResult.getStartNanos();
            if (startNanos != null) {
                message.putNumber("startTsNanos", startNanos.longValue());
            }
            Number stopNanos = this.errorResult.getStopNanos();
            if (stopNanos != null) {
                message.putNumber("endTsNanos", stopNanos.longValue());
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof LatencyErrorResult)) {
                return false;
            }
            LatencyErrorResult latencyErrorResult = (LatencyErrorResult) obj;
            if (!Intrinsics.areEqual(this.errorResult, latencyErrorResult.errorResult)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return this.errorResult.hashCode();
        }

        @Override
        public String toString() {
            return "LatencyScanResultError(errorResult=" + this.errorResult + ")";
        }
    }
}
