/*
 * Holds a page loading time as an integer that toString divides by 1000 to print seconds; a value
 * of zero or less prints as "N/A".
 */
package app.result;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WebsiteResult extends TestResult {
    private int loadingTime;

    public final void setLoadingTime(int i) {
        this.loadingTime = i;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WebsiteResult: ");
        sb.append("LoadingTime [s]: ");
        if (this.loadingTime > 0) {
            // Example: 2350 prints as 2.35.
            sb.append(((double) this.loadingTime) / 1000.0d);
        } else {
            sb.append("N/A");
        }
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
        return sb2;
    }

    /**
     * Mask bit 0 replaces the loading time with 0; the no-argument constructor passes 1.
     */
    public WebsiteResult(int loadingTime, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? 0 : loadingTime);
    }

    public WebsiteResult(int i) {
        this.loadingTime = i;
    }

    public WebsiteResult() {
        this(0, 1, null);
    }
}
