/*
 * A stream predicate that accepts only CellSignalStrengthNr instances, used by
 * ServiceStateSnapshot to detect an NR signal among the reported signal strengths.
 */
package app.qos;

import android.telephony.CellSignalStrength;

import java.util.function.Predicate;

public final class NrSignalStrengthFilter implements Predicate {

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
  public final boolean test(final Object signalStrength) {
    // The cast throws ClassCastException for any element that is not a CellSignalStrength.
    return ServiceStateSnapshot.isNrSignalStrength((CellSignalStrength) signalStrength);
  }
}
