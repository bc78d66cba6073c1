/*
 * Stream predicate that casts each element to Integer and keeps it when NetworkUtils.isNonZero is
 * true.
 */
package netinfo;

import java.util.function.Predicate;

public final class NonZeroFilter implements Predicate {

    @Override
    public final boolean test(Object value) {
        return NetworkUtils.isNonZero((Integer) value);
    }
}
