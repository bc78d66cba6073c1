/*
 * Arity-one Kotlin predicate used by SpeedometerTracker.hasActive's removeAll: an entry whose
 * numeric value is strictly below threshold counts as expired, so threshold 1000 removes a value
 * of 999 but keeps 1000.
 */
package app.monitor.events;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ExpiredEntryFilter extends Lambda implements Function1 {
    final long threshold;

    ExpiredEntryFilter(long threshold) {
        super(1);
        this.threshold = threshold;
    }

    public final Boolean isExpired(Map.Entry it) {
        return (((Number)it.getValue()).longValue() < threshold);
    }

    @Override
    public Object invoke(Object entry) {
        return isExpired((Map.Entry) entry);
    }
}
