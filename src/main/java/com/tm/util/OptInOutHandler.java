/*
 * Tracks the user's opt-in state stored in AppPrefs and records opt-in and opt-out events through
 * RoMonitor. The stored opt-in timestamp doubles as a flag: recordOptIn sends an event only while
 * it is negative, and optOutWithCallback resets it to -1, so a later opt-in is recorded again. The
 * setters write 1 or 0 into AppPrefs. The integer listener callback can also refresh the
 * timestamp.
 */
package com.tm.util;

import app.store.AppPrefs;
import com.tm.monitoring.IntPairListener;
import com.tm.monitoring.RoMonitor;
import diag.report.UploadListener;
import app.time.TimeFormatter;
import json.JsonBuilder;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import netinfo.StorageInfo;

import java.util.List;

public final class OptInOutHandler implements IntPairListener {

    /**
     * The numeric values are the ones written to storage and into messages: 1 means in, 0 means
     * out and -1 means unknown.
     */
    private enum OptInOutState {
        OPT_IN(1),
        OPT_OUT(0),
        UNKNOWN(-1);

        private final int value;

        OptInOutState(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Produces an "OptInOut" entry joined by "|" from the state value and the two formatted
         * timestamps. The timestamp that does not apply is passed as 0.
         */
        private final JsonBuilder buildMessage(OptInOutState optInOutState, long optInTs, long optOutTs) {
            JsonBuilder jsonBuilder = new JsonBuilder();
            List<Object> elem = CollectionsKt.listOf(optInOutState.getValue(), TimeFormatter.format(optInTs), TimeFormatter.format(optOutTs));
            return jsonBuilder.putJoined("OptInOut", "|", elem);
        }

        private final OptInOutState readState() {
            Boolean optInOut = AppPrefs.getOptInOut();
            OptInOutState optInOutState;
            // A missing stored value maps to UNKNOWN, which is the only state that optInIfUnknown
            // acts on.
            if (optInOut == null) {
                optInOutState = OptInOutState.UNKNOWN;
            } else if (Intrinsics.areEqual(optInOut, Boolean.TRUE)) {
                optInOutState = OptInOutState.OPT_IN;
            } else {
                if (!Intrinsics.areEqual(optInOut, Boolean.FALSE)) {
                    throw new NoWhenBranchMatchedException();
                }
                optInOutState = OptInOutState.OPT_OUT;
            }
            return optInOutState;
        }

        /**
         * Only an explicitly stored true counts as opted in, so both null and false return false.
         */
        public final boolean isOptedIn() {
            Boolean optInOut = AppPrefs.getOptInOut();
            return optInOut != null && optInOut;
        }

        private Companion() {
        }
    }

    /**
     * Bit 1 of i2 clears the listener, so optOut always uploads without a callback.
     */
    public static void optOutWithCallbackDefaults(OptInOutHandler optInOutHandler, UploadListener uploadListener, int i2, Object obj) {
        if ((i2 & 1) != 0) {
            uploadListener = null;
        }
        optInOutHandler.optOutWithCallback(uploadListener);
    }

    @Override
    public void onIntPairUpdate(int newId, int oldId) {
        // Any newId below 724 refreshes the stored opt-in timestamp to now, and oldId is ignored.
        if (newId < 724L) {
            AppPrefs.setOptInTs(StorageInfo.getCurrentTimeMillis());
        }
    }

    public final void optInIfUnknown() {
        // Auto opt-in happens only when nothing is stored yet and the current config enables it.
        if (Companion.readState() == OptInOutState.UNKNOWN && RoMonitor.getConfig().isOptinAuto()) {
            optInIfNotSet();
        }
    }

    public final void recordOptIn() {
        // A negative timestamp means no opt-in has been recorded since the last opt-out. The event
        // is sent before the timestamp is stored.
        if (AppPrefs.getOptInTs() < 0) {
            long j2 = StorageInfo.getCurrentTimeMillis();
            RoMonitor roMonitor = RoMonitor.getInstance();
            JsonBuilder optInOutRecord = Companion.buildMessage(OptInOutState.OPT_IN, j2, 0);
            roMonitor.recordEvent(optInOutRecord);
            AppPrefs.setOptInTs(j2);
        }
    }

    public final void optOut() {
        optOutWithCallbackDefaults(this, null, 1, null);
    }

    public final void optOutWithCallback(UploadListener uploadListener) {
        long j2 = StorageInfo.getCurrentTimeMillis();
        RoMonitor roMonitor = RoMonitor.getInstance();
        // Sends an opt-out event with the opt-in time set to 0. Setting the timestamp to -1
        // afterwards lets the next recordOptIn report again.
        JsonBuilder optInOutRecord = Companion.buildMessage(OptInOutState.OPT_OUT, 0, j2);
        roMonitor.recordEventWithHandler(optInOutRecord, uploadListener);
        AppPrefs.setOptInTs(-1L);
    }

    public final void optInIfNotSet() {
        // The value is written only when it changes, so an existing opt-in is not written again.
        if (!Companion.isOptedIn())
            AppPrefs.setOptInOut(OptInOutState.OPT_IN.getValue());
    }

    public final void optOutIfSet() {
        if (Companion.isOptedIn())
            AppPrefs.setOptInOut(OptInOutState.OPT_OUT.getValue());
    }
}
