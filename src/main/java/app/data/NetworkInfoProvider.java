/*
 * Declares the contract for a source of network data. Callers attach listener interfaces for
 * signal, cell, info, service, event and status callbacks, or read a NetworkInformation snapshot
 * on demand. registerListener/unregisterListener, addCallback/removeCallback and
 * setCache/removeCache come in pairs, and the two subscribe methods take a boolean instead.
 * NetworkInformation is an immutable value with field-by-field equality.
 */
package app.data;

import app.stats.CallDuration;
import app.stats.DataUsage;
import app.stats.DoublePair;
import app.stats.NetworkCoverage;
import app.stats.RatSharesDaily;
import app.qos.ServiceStateSnapshot;
import app.usage2.IxneBexRequests;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public interface NetworkInfoProvider {

    void addSubscriber(SignalListener subscriber);

    void removeCallback(CellListener callback);

    void addCallback(CellListener callback);

    NetworkInformation getInformation();

    interface StatusListener {
        void onStatus(RatSharesDaily s);
    }

    interface EventListener {
        void onEvents(List e);
    }

    interface InfoListener {
        void onInfo(NetworkCoverage i);

        void onInfoBatch(DoublePair i);
    }

    interface ServiceListener {
        void onService(IxneBexRequests.PermissionError s);

        void onServiceMap(Map s);
    }

    void registerListener(int types, InfoListener listener);

    void setCache(ServiceListener listener);

    void removeCache(ServiceListener listener);

    /**
     * The boolean chooses between subscribing and unsubscribing l for the given types; this method
     * has no separate remove counterpart.
     */
    void subscribeToEvents(int types, boolean subscribe, EventListener l);

    void subscribeToStatus(int types, boolean subscribe, StatusListener l);

    void unregisterListener(int types, InfoListener listener);

    interface CellListener {
        void onCell(DataUsage cell);
    }

    interface SignalListener {
        void onSignal(CallDuration signal);
    }

    /**
     * All six fields are final and set only in the constructor, so an instance never changes after
     * creation and can be compared as a value.
     */
    final class NetworkInformation {
        private final ServiceStateSnapshot.NrState nrStatus;
        private final String operator;
        private final String technology;
        /**
         * Signal strength in dBm, stored as passed in with no range check.
         */
        private final int signalStrengthDBm;
        private final boolean isAirplaneMode;
        private final boolean isNoSignal;

        public NetworkInformation(final String operator, final String technology, final ServiceStateSnapshot.NrState nrStatus, final int signalStrengthDBm, final boolean isAirplaneMode, final boolean isNoSignal) {
            super();

            this.operator = operator;
            this.technology = technology;
            this.nrStatus = nrStatus;
            this.signalStrengthDBm = signalStrengthDBm;
            this.isAirplaneMode = isAirplaneMode;
            this.isNoSignal = isNoSignal;
        }

        public final ServiceStateSnapshot.NrState getNrStatus() {
            return nrStatus;
        }

        public final String getOperator() {
            return operator;
        }

        public final int getSignalStrengthDBm() {
            return signalStrengthDBm;
        }

        public final String getTechnology() {
            return technology;
        }

        public final boolean isAirplaneMode() {
            return isAirplaneMode;
        }

        /**
         * Checks all six fields; operator and technology go through Intrinsics.areEqual, which
         * treats two nulls as equal, nrStatus is compared by reference with !=, and the rest are
         * primitives.
         */
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof NetworkInformation)) {
                return false;
            }

            final NetworkInfoProvider.NetworkInformation o = (NetworkInfoProvider.NetworkInformation) other;
            if (!Intrinsics.areEqual(this.operator, o.operator)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.technology, o.technology)) {
                return false;
            }
            if (this.nrStatus != o.nrStatus) {
                return false;
            }
            if (this.signalStrengthDBm != o.signalStrengthDBm) {
                return false;
            }
            if (this.isAirplaneMode != o.isAirplaneMode) {
                return false;
            }
            return this.isNoSignal == o.isNoSignal;
        }

        public final boolean isNoSignal() {
            return isNoSignal;
        }

        public int hashCode() {
            // Combines fields in the same order as equals with multiplier 31, so equal objects
            // hash alike; Boolean.hashCode gives 1231 for true and 1237 for false, so two
            // snapshots differing only in isNoSignal have hashes 6 apart.
            return (((((((((this.operator.hashCode() * 31) + this.technology.hashCode()) * 31) + this.nrStatus.hashCode()) * 31) + this.signalStrengthDBm) * 31) + Boolean.hashCode(this.isAirplaneMode)) * 31) + Boolean.hashCode(this.isNoSignal);
        }

        public String toString() {
            // Shows each field by name in constructor order.
            return "NetworkInformation(operator=" + this.operator + ", technology=" + this.technology + ", nrStatus=" + this.nrStatus + ", signalStrengthDBm=" + this.signalStrengthDBm + ", isAirplaneMode=" + this.isAirplaneMode + ", isNoSignal=" + this.isNoSignal + ")";
        }
    }
}
