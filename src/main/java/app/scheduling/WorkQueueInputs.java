/*
 * Immutable value holding the inputs for WorkQueue.updateWorkQueue: the connection state used as
 * the skip reason and whether Wi-Fi and mobile data are connected. equals, hashCode and toString
 * all cover the same three fields, so two inputs with equal fields compare equal and hash alike.
 */
package app.scheduling;

import app.network2.ConnectionState;

import kotlin.jvm.internal.Intrinsics;

public final class WorkQueueInputs {
    private final boolean mobileConnected;
    private final ConnectionState skipReason;
    private final boolean wifiConnected;

    public WorkQueueInputs(ConnectionState skipReason, boolean wifiConnected, boolean mobileConnected) {
        Intrinsics.checkNotNullParameter(skipReason, "skipReason");
        this.skipReason = skipReason;
        this.wifiConnected = wifiConnected;
        this.mobileConnected = mobileConnected;
    }

    public final ConnectionState getSkipReason() {
        return this.skipReason;
    }

    public final boolean isWifiConnected() {
        return this.wifiConnected;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WorkQueueInputs)) {
            return false;
        }
        WorkQueueInputs workQueueInputs = (WorkQueueInputs) obj;
        // Enum constants are singletons, so == compares skipReason by value.
        return this.skipReason == workQueueInputs.skipReason && this.wifiConnected == workQueueInputs.wifiConnected && this.mobileConnected == workQueueInputs.mobileConnected;
    }

    public int hashCode() {
        // Combines the three field hashes with the usual multiplier 31, so equal inputs always
        // give equal hashes.
        return (((this.skipReason.hashCode() * 31) + Boolean.hashCode(this.wifiConnected)) * 31) + Boolean.hashCode(this.mobileConnected);
    }

    public String toString() {
        return "WorkQueueInputs(skipReason=" + this.skipReason + ", isWifiConnected=" + this.wifiConnected + ", isMobileConnected=" + this.mobileConnected + ")";
    }
}
