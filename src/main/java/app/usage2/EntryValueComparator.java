/*
 * Orders map entries by numeric value, highest first, to sort the top-app shares.
 */
package app.usage2;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Map;

final class EntryValueComparator extends Lambda implements Function2 {
    public static final EntryValueComparator instance = new EntryValueComparator();

    EntryValueComparator() {
        super(2);
    }

    public final Integer compareByValueDesc(Map.Entry a, Map.Entry b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        // The arguments are swapped to reverse the order. For values 30 and 45, Double.compare(45,
        // 30) is 1, so the 30 entry sorts after the 45 one.
        return Integer.valueOf(Double.compare(((Number) b.getValue()).doubleValue(), ((Number) a.getValue()).doubleValue()));
    }

    @Override
    public Integer invoke(Object first, Object second) {
        return compareByValueDesc((Map.Entry) first, (Map.Entry) second);
    }
}
