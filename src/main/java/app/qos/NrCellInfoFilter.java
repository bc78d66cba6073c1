/*
 * A stream predicate that accepts only CellInfo objects that are CellInfoNr, used by
 * ServiceStateSnapshot to find the first NR cell among all reported cells.
 */
package app.qos;

import android.telephony.CellInfo;

import java.util.function.Predicate;

public final class NrCellInfoFilter implements Predicate {

  public Predicate and(Predicate predicate) {
    return Predicate.super.and(predicate);
  }

  public Predicate negate() {
    return Predicate.super.negate();
  }

  public Predicate or(Predicate predicate) {
    return Predicate.super.or(predicate);
  }

  @Override
  public final boolean test(final Object cellInfo) {
    // The cast throws ClassCastException for any element that is not a CellInfo.
    return ServiceStateSnapshot.isNrCellInfo((CellInfo) cellInfo);
  }
}
