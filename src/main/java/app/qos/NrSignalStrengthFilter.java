package app.qos;

import android.telephony.CellSignalStrength;

import j$.util.function.Predicate;
import j$.util.function.Predicate$_CC;

/**
 * Stream filter that keeps only NR signal strengths. A non-CellSignalStrength element throws
 * ClassCastException, and a null element yields false.
 */
public final class NrSignalStrengthFilter implements Predicate {

  public Predicate and(Predicate predicate) {
    return Predicate$_CC.$default$and(this, predicate);
  }

  public Predicate negate() {
    return Predicate$_CC.$default$negate(this);
  }

  public Predicate or(Predicate predicate) {
    return Predicate$_CC.$default$or(this, predicate);
  }

  @Override
  public final boolean test(final Object signalStrength) {
    return ServiceStateSnapshot.isNrSignalStrength((CellSignalStrength) signalStrength);
  }
}
