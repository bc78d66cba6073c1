/*
 * Immutable value holding one automatic speed test result with its network type and location, with
 * data-class style equality, hashing and string form. Network types map to and from integer codes
 * through the nested enum's companion, and hasValidLocation treats a zero coordinate as no
 * location.
 */
package com.ixvoza.info;

import com.google.android.gms.maps.model.LatLng;
import com.ixvoza.speedtest.SpeedTestFeedback;

import kotlin.jvm.internal.Intrinsics;

public final class AutoTestDay {
    private final SpeedTestFeedback feedback;
    private final NetworkType networkType;
    private final LatLng location;

    /**
     * The codes are: MOBILE is 0, WIFI is 1.
     */
    public enum NetworkType {
        MOBILE(0), WIFI(1);

        private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
        public static final Companion Companion = new Companion(null);

        private int code;

        private NetworkType(int value) {
            this.code = value;
        }

        public final int getCode() {
            return this.code;
        }

        public static final class Companion {
            public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            private Companion() {
            }

            /**
             * Only the WIFI code maps to WIFI. Any other value, such as 0, 7 or -1, falls back to
             * MOBILE, so an unknown code never throws.
             */
            public final NetworkType fromCode(int id) {
                NetworkType networkType;
                if (id == NetworkType.WIFI.getCode()) {
                    networkType = NetworkType.WIFI;
                }  else {
                    networkType = NetworkType.MOBILE;
                }
                return networkType;
            }
        }
    }

    /**
     * A null argument throws here at once, so the getters, equals and hashCode can use the fields
     * without null checks.
     */
    public AutoTestDay(SpeedTestFeedback feedback, NetworkType networkType, LatLng location) {
        Intrinsics.checkNotNullParameter(feedback, "feedback");
        Intrinsics.checkNotNullParameter(networkType, "networkType");
        Intrinsics.checkNotNullParameter(location, "location");
        this.feedback = feedback;
        this.networkType = networkType;
        this.location = location;
    }

    public final SpeedTestFeedback getFeedback() {
        return this.feedback;
    }

    public final LatLng getLocation() {
        return this.location;
    }

    public final NetworkType getNetworkType() {
        return this.networkType;
    }

    /**
     * Both coordinates must be non-zero, so a point exactly on the equator or the prime meridian
     * also counts as invalid.
     */
    public final boolean hasValidLocation() {
        return this.location.latitude != 0.0d && this.location.longitude != 0.0d;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (!(other instanceof AutoTestDay)) {
                return false;
            } else {
                AutoTestDay autoTestDay = (AutoTestDay)other;
                if (!Intrinsics.areEqual(this.feedback, autoTestDay.feedback)) {
                    return false;
                } else if (this.networkType != autoTestDay.networkType) {
                    return false;
                } else if (!Intrinsics.areEqual(this.location, autoTestDay.location)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines the fields with factor 31, in the same order equals compares them, so equal
        // objects give equal hashes.
        return (this.feedback.hashCode() * 31 + this.networkType.hashCode()) * 31 + this.location.hashCode();
    }

    @Override
    public String toString() {
        return "AutoTestDay(feedback=" + this.feedback + ", networkType=" + this.networkType + ", location=" + this.location + ")";
    }
}
