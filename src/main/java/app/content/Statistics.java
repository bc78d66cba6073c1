/*
 * Immutable value pairing a test count with a data volume string, with value-based equality.
 */
package app.content;

import kotlin.jvm.internal.Intrinsics;

public final class Statistics {
    private final String dataVolume;

    private final int testCount;

    public Statistics(int testCount, String dataVolume) {
        // Rejects a null dataVolume, so hashCode can call it without a null check.
        Intrinsics.checkNotNullParameter(dataVolume, "dataVolume");
        this.testCount = testCount;
        this.dataVolume = dataVolume;
    }

    public String getDataVolume() {
        return this.dataVolume;
    }

    public int getTestCount() {
        return this.testCount;
    }

    public String toString() {
        return "Statistics(testCount=" + this.testCount + ", dataVolume=" + this.dataVolume + ")";
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Statistics)) {
            return false;
        }
        if (this.testCount != ((Statistics) other).testCount) {
            return false;
        }
        if (!Intrinsics.areEqual(this.dataVolume, ((Statistics) other).dataVolume)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Standard 31-based combination: testCount 3 with a volume hash of 100 gives 3 * 31 + 100
        // = 193.
        return (Integer.hashCode(this.testCount) * 31) + this.dataVolume.hashCode();
    }
}
