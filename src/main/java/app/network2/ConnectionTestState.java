/*
 * Mutable record of one connection test run: connectivity, power and display flags, service state,
 * signal info, timing, skip reasons, and a time-keyed map of environment JSON. Access types are
 * derived rather than set: updateAccessTypePre uses the stored wifi and mobile flags and service
 * state, updateAccessTypePost takes fresh flags, and both go through the shared
 * AccessTypeResolver. result must be set before getResult is read, or it throws. equals, hashCode
 * and toString cover all sixteen constructor fields; result is not among them.
 */
package app.network2;

import app.cellsignal.CellSignalInfo;
import app.connectivity.HttpConnectionResult;

import java.util.TreeMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import netinfo.NetworkUtils;

public final class ConnectionTestState {

    /**
     * Shared, stateless resolver built in the static block below.
     */
    public static final AccessTypeResolver accessTypeResolver;

    /**
     * ConnectionTestReportBuilder reads keys as numeric timestamps and values as JsonBuilder
     * objects, and clears it after each report.
     */
    private final TreeMap connectionTestEnvironments;

    private String triggerName;

    private NetworkType accessTypePre;
    private NetworkType accessTypePost;

    private boolean wifiConnected;
    private boolean mobileConnected;
    private boolean roaming;
    private boolean dozeModeActive;
    private boolean lightIdleModeActive;
    private boolean displayActive;

    /**
     * A value of 1 makes the resolver return OUT_OF_SERVICE whatever the connection flags are.
     */
    private int serviceState;

    private CellSignalInfo signalStrength;

    /**
     * Null until setResult; read through getResult.
     */
    public HttpConnectionResult result;

    private long taskInitTs;

    private Long previousExecutionTs;

    private ConnectionState skipReason;
    private ConnectionState previousSkipReason;

    /**
     * Only the environment map, skip reason and both access types are checked for null; the other
     * reference arguments may be null.
     */
    public ConnectionTestState(TreeMap connectionTestEnvironments, String triggerName, ConnectionState skipReason, NetworkType accessTypePre, NetworkType accessTypePost, boolean wifiConnected, boolean mobileConnected, boolean roaming, boolean dozeModeActive, boolean lightIdleModeActive, boolean isDisplayActive, int serviceState, CellSignalInfo signalStrength, long taskInitTs, Long previousExecutionTs, ConnectionState previousSkipReason) {
        Intrinsics.checkNotNullParameter(connectionTestEnvironments, "connectionTestEnvironments");
        Intrinsics.checkNotNullParameter(skipReason, "skipReason");
        Intrinsics.checkNotNullParameter(accessTypePre, "accessTypePre");
        Intrinsics.checkNotNullParameter(accessTypePost, "accessTypePost");
        this.connectionTestEnvironments = connectionTestEnvironments;
        this.triggerName = triggerName;
        this.skipReason = skipReason;
        this.accessTypePre = accessTypePre;
        this.accessTypePost = accessTypePost;
        this.wifiConnected = wifiConnected;
        this.mobileConnected = mobileConnected;
        this.roaming = roaming;
        this.dozeModeActive = dozeModeActive;
        this.lightIdleModeActive = lightIdleModeActive;
        this.displayActive = isDisplayActive;
        this.serviceState = serviceState;
        this.signalStrength = signalStrength;
        this.taskInitTs = taskInitTs;
        this.previousExecutionTs = previousExecutionTs;
        this.previousSkipReason = previousSkipReason;
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public ConnectionTestState(TreeMap connectionTestEnvironments, String triggerName, ConnectionState skipReason, NetworkType accessTypePre, NetworkType accessTypePost, boolean wifiConnected, boolean mobileConnected, boolean roaming, boolean dozeModeActive, boolean lightIdleModeActive, boolean isDisplayActive, int serviceState, CellSignalInfo signalStrength, long taskInitTs, Long previousExecutionTs, ConnectionState previousSkipReason, int mask, DefaultConstructorMarker marker) {
        // Bits follow parameter order, from 1 for the environment map (replaced by a new empty
        // TreeMap) to 32768 for previousSkipReason (null). For example, mask 6 sets triggerName to
        // null and skipReason to NONE and keeps the other arguments; marker is not read.
        this((mask & 1) != 0 ? new TreeMap() : connectionTestEnvironments, (mask & 2) != 0 ? null : triggerName, (mask & 4) != 0 ? ConnectionState.NONE : skipReason, (mask & 8) != 0 ? NetworkType.UNKNOWN : accessTypePre, (mask & 16) != 0 ? NetworkType.UNKNOWN : accessTypePost, (mask & 32) != 0 ? false : wifiConnected, (mask & 64) != 0 ? false : mobileConnected, (mask & 128) != 0 ? false : roaming, (mask & 256) != 0 ? false : dozeModeActive, (mask & 512) != 0 ? false : lightIdleModeActive, (mask & 1024) != 0 ? false : isDisplayActive, (mask & 2048) != 0 ? 0 : serviceState, (mask & 4096) != 0 ? null : signalStrength, (mask & 8192) != 0 ? 0L : taskInitTs, (mask & 16384) != 0 ? null : previousExecutionTs, (mask & 32768) == 0 ? previousSkipReason : null);
    }

    /**
     * Bit 1 of mask swaps wifiConnected for the live wifi state, bit 2 swaps mobileConnected for
     * the live cellular state; mask 3 uses both live values. obj is not read.
     */
    public static void updateAccessTypePostWithDefaults$default(ConnectionTestState connectionTestState, boolean wifiConnected, boolean mobileConnected, int mask, Object obj) {
        if ((mask & 1) != 0) {
            wifiConnected = NetworkUtils.isWifiConnected();
        }
        if ((mask & 2) != 0) {
            mobileConnected = NetworkUtils.isCellularConnected();
        }
        connectionTestState.updateAccessTypePost(wifiConnected, mobileConnected);
    }

    public final void clearSignalStrength() {
        this.signalStrength = null;
    }

    @Override // java.lang.Object
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConnectionTestState)) {
            return false;
        }
        ConnectionTestState connectionTestState = (ConnectionTestState) other;
        if (!Intrinsics.areEqual(this.connectionTestEnvironments, connectionTestState.connectionTestEnvironments) || !Intrinsics.areEqual(this.triggerName, connectionTestState.triggerName) || this.skipReason != connectionTestState.skipReason || this.accessTypePre != connectionTestState.accessTypePre || this.accessTypePost != connectionTestState.accessTypePost || this.wifiConnected != connectionTestState.wifiConnected || this.mobileConnected != connectionTestState.mobileConnected || this.roaming != connectionTestState.roaming || this.dozeModeActive != connectionTestState.dozeModeActive || this.lightIdleModeActive != connectionTestState.lightIdleModeActive || this.displayActive != connectionTestState.displayActive || this.serviceState != connectionTestState.serviceState || !Intrinsics.areEqual(this.signalStrength, connectionTestState.signalStrength) || this.taskInitTs != connectionTestState.taskInitTs || !Intrinsics.areEqual(this.previousExecutionTs, connectionTestState.previousExecutionTs) || this.previousSkipReason != connectionTestState.previousSkipReason) {
            return false;
        }
        return true;
    }

    public final TreeMap getConnectionTestEnvironments() {
        return this.connectionTestEnvironments;
    }

    public final boolean getDozeModeActive() {
        return this.dozeModeActive;
    }

    public final boolean getLightIdleModeActive() {
        return this.lightIdleModeActive;
    }

    /**
     * Throws Kotlin's UninitializedPropertyAccessException when setResult has not been called.
     */
    public final HttpConnectionResult getResult() {
        HttpConnectionResult httpConnectionResult = this.result;
        if (httpConnectionResult != null) {
            return httpConnectionResult;
        }
        Intrinsics.throwUninitializedPropertyAccessException("result");
        return null;
    }

    public final CellSignalInfo getSignalStrength() {
        return this.signalStrength;
    }

    public final ConnectionState getPreviousSkipReason() {
        return this.previousSkipReason;
    }

    public final Long getPreviousExecutionTs() {
        return this.previousExecutionTs;
    }

    public final long getTaskInitTs() {
        return this.taskInitTs;
    }

    public final String getTriggerName() {
        return this.triggerName;
    }

    public final ConnectionState getSkipReason() {
        return this.skipReason;
    }

    public final NetworkType getAccessTypePre() {
        return this.accessTypePre;
    }

    public final NetworkType getAccessTypePost() {
        return this.accessTypePost;
    }

    public final boolean getWifiConnected() {
        return this.wifiConnected;
    }

    public final boolean getMobileConnected() {
        return this.mobileConnected;
    }

    public final boolean isDisplayActive() {
        return this.displayActive;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Standard 31-multiplier combination over the same fields equals compares; null nullable
        // fields add 0.
        int environmentsHash = this.connectionTestEnvironments.hashCode() * 31;
        String triggerName = this.triggerName;
        int stateHash = (((((((((((((((((((((environmentsHash + (triggerName == null ? 0 : triggerName.hashCode())) * 31) + this.skipReason.hashCode()) * 31) + this.accessTypePre.hashCode()) * 31) + this.accessTypePost.hashCode()) * 31) + Boolean.hashCode(this.wifiConnected)) * 31) + Boolean.hashCode(this.mobileConnected)) * 31) + Boolean.hashCode(this.roaming)) * 31) + Boolean.hashCode(this.dozeModeActive)) * 31) + Boolean.hashCode(this.lightIdleModeActive)) * 31) + Boolean.hashCode(this.displayActive)) * 31) + Integer.hashCode(this.serviceState)) * 31;
        CellSignalInfo cellSignalInfo = this.signalStrength;
        int signalHash = (((stateHash + (cellSignalInfo == null ? 0 : cellSignalInfo.hashCode())) * 31) + Long.hashCode(this.taskInitTs)) * 31;
        Long previousExecutionTs = this.previousExecutionTs;
        int previousTsHash = (signalHash + (previousExecutionTs == null ? 0 : previousExecutionTs.hashCode())) * 31;
        ConnectionState connectionState = this.previousSkipReason;
        return previousTsHash + (connectionState != null ? connectionState.hashCode() : 0);
    }

    public final void setDisplayActive(boolean displayActive) {
        this.displayActive = displayActive;
    }

    public final void setDozeModeActive(boolean dozeModeActive) {
        this.dozeModeActive = dozeModeActive;
    }

    public final void setLightIdleModeActive(boolean lightIdleModeActive) {
        this.lightIdleModeActive = lightIdleModeActive;
    }

    public final void setMobileConnected(boolean mobileConnected) {
        this.mobileConnected = mobileConnected;
    }

    public final void setPreviousExecutionTs(Long previousExecutionTs) {
        this.previousExecutionTs = previousExecutionTs;
    }

    public final void setPreviousSkipReason(ConnectionState connectionState) {
        this.previousSkipReason = connectionState;
    }

    public final void setResult(HttpConnectionResult httpConnectionResult) {
        // Null is rejected, so once set, result cannot be cleared again.
        Intrinsics.checkNotNullParameter(httpConnectionResult, "<set-?>");
        this.result = httpConnectionResult;
    }

    public final void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    public final void setServiceState(int serviceState) {
        this.serviceState = serviceState;
    }

    public final void setSignalStrength(CellSignalInfo cellSignalInfo) {
        this.signalStrength = cellSignalInfo;
    }

    public final void setSkipReason(ConnectionState connectionState) {
        // Null is rejected, keeping skipReason non-null for the report's getCode call.
        Intrinsics.checkNotNullParameter(connectionState, "<set-?>");
        this.skipReason = connectionState;
    }

    public final void setTaskInitTs(long taskInitTs) {
        this.taskInitTs = taskInitTs;
    }

    public final void setTriggerName(String triggerName) {
        this.triggerName = triggerName;
    }

    public final void setWifiConnected(boolean wifiConnected) {
        this.wifiConnected = wifiConnected;
    }

    public String toString() {
        return "ConnectionTestState(connectionTestEnvironments=" + this.connectionTestEnvironments + ", triggerName=" + ((Object) this.triggerName) + ", skipReason=" + this.skipReason + ", accessTypePre=" + this.accessTypePre + ", accessTypePost=" + this.accessTypePost + ", wifiConnected=" + this.wifiConnected + ", mobileConnected=" + this.mobileConnected + ", roaming=" + this.roaming + ", dozeModeActive=" + this.dozeModeActive + ", lightIdleModeActive=" + this.lightIdleModeActive + ", isDisplayActive=" + this.displayActive + ", serviceState=" + this.serviceState + ", signalStrength=" + this.signalStrength + ", taskInitTs=" + this.taskInitTs + ", previousExecutionTs=" + this.previousExecutionTs + ", previousSkipReason=" + this.previousSkipReason + ')';
    }

    /**
     * The passed flags are used only for this result and not stored; the stored serviceState still
     * applies, so set it first.
     */
    public final void updateAccessTypePost(boolean wifiConnected, boolean mobileConnected) {
        this.accessTypePost = AccessTypeResolver.resolve(accessTypeResolver, wifiConnected, mobileConnected, this.serviceState);
    }

    /**
     * Reads the stored flags and service state, so call it after the matching setters.
     */
    public final void updateAccessTypePre() {
        this.accessTypePre = AccessTypeResolver.resolve(accessTypeResolver, this.wifiConnected, this.mobileConnected, this.serviceState);
    }

    static {
        accessTypeResolver = new AccessTypeResolver(null);
    }

    /**
     * Stateless; callers share the single instance in accessTypeResolver.
     */
    public static final class AccessTypeResolver {
        private AccessTypeResolver() {
        }

        public AccessTypeResolver(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Priority is service state 1, then mobile, then wifi: with both flags true and state 0
         * the result is MOBILE, with state 1 it is OUT_OF_SERVICE, and with neither flag it is
         * UNKNOWN.
         */
        private final NetworkType determineAccessType(boolean wifiConnected, boolean mobileConnected, int serviceState) {
            return serviceState == 1 ? NetworkType.OUT_OF_SERVICE : mobileConnected ? NetworkType.MOBILE : wifiConnected ? NetworkType.WIFI : NetworkType.UNKNOWN;
        }

        public static final NetworkType resolve(AccessTypeResolver accessTypeResolver, boolean wifiConnected, boolean mobileConnected, int serviceState) {
            return accessTypeResolver.determineAccessType(wifiConnected, mobileConnected, serviceState);
        }
    }
}
