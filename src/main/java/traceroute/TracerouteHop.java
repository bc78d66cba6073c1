/*
 * Immutable record of one traceroute hop: its index, response time, host IP, optional host URL and
 * optional extra info. fromResult builds one from each library result. TraceResult collects the
 * hops and writes each through serialize, and the manager converts them into HopResult values for
 * listeners.
 */
package traceroute;

import json.JsonBuilder;
import json.JsonSerializable;

import app.traceroute.TracerouteApi;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TracerouteHop implements JsonSerializable {

    public static final Companion Companion = new Companion(null);
    private final String additionalInfo;
    private final int index;
    private final String hostIp;
    private final String hostUrl;
    private final double responseTimeMs;

    /**
     * Only hostIP must be non-null; the URL and extra info may be null.
     */
    public TracerouteHop(int index, double responseTimeMs, String hostIP, String str, String str2) {
        Intrinsics.checkNotNullParameter(hostIP, "hostIP");
        this.index = index;
        this.responseTimeMs = responseTimeMs;
        this.hostIp = hostIP;
        this.hostUrl = str;
        this.additionalInfo = str2;
    }

    @Override
    public final void serialize(JsonBuilder jsonBuilder) {
        Intrinsics.checkNotNullParameter(jsonBuilder, "message");
        // Writes index, ip, url, responseTimeMs and info, passing the nullable url and info
        // straight to the builder.
        jsonBuilder.put("index", this.index).putString("ip", this.hostIp).putString("url", this.hostUrl).putDouble("responseTimeMs", this.responseTimeMs).putString("info", this.additionalInfo);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TracerouteHop)) {
            return false;
        }
        TracerouteHop tracerouteHop = (TracerouteHop) other;
        if (this.index != tracerouteHop.index) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals consistent with Double.hashCode.
        if (Double.compare(this.responseTimeMs, tracerouteHop.responseTimeMs) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.hostIp, tracerouteHop.hostIp)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.hostUrl, tracerouteHop.hostUrl)) {
            return false;
        }
        if (Intrinsics.areEqual(this.additionalInfo, tracerouteHop.additionalInfo)) {
            return true;
        }
        return false;
    }

    public final String getHostIp() {
        return this.hostIp;
    }

    public final String getHostUrl() {
        return this.hostUrl;
    }

    public final int getIndex() {
        return this.index;
    }

    public final double getResponseTimeMs() {
        return this.responseTimeMs;
    }

    @Override
    public int hashCode() {
        int iHashCode = ((((Integer.hashCode(this.index) * 31) + Double.hashCode(this.responseTimeMs)) * 31) + this.hostIp.hashCode()) * 31;
        String str = this.hostUrl;
        // A null URL or null extra info adds 0 to the hash.
        int iHashCode2 = (iHashCode + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.additionalInfo;
        return iHashCode2 + (str2 != null ? str2.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "TracerouteHop(index=" + this.index + ", responseTimeInMs=" + this.responseTimeMs + ", hostIP=" + this.hostIp + ", hostUrl=" + this.hostUrl + ", additionalInfo=" + this.additionalInfo + ")";
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Field mapping: status becomes the index, latency the response time, host the IP, address
         * the URL and error the extra info; the constructor rejects a null host.
         */
        public final TracerouteHop fromResult(TracerouteApi.TracerouteResult result) {
            Intrinsics.checkNotNullParameter(result, "result");
            return new TracerouteHop(result.getStatus(), result.getLatency(), result.getHost(), result.getAddress(), result.getError());
        }
    }
}
