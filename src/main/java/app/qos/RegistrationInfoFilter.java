package app.qos;

import android.telephony.NetworkRegistrationInfo;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

// Predicate that accepts a NetworkRegistrationInfo when ServiceStateSnapshot.isPsOverWlanInfo does.
public final class RegistrationInfoFilter implements Predicate {
  /**
   * Delegates to the backported defaults of java.util.function.Predicate, so the combinators work
   * with this filter.
   */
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
  public final boolean test(Object info) {
    // A non-NetworkRegistrationInfo argument fails with ClassCastException.
    return ServiceStateSnapshot.isPsOverWlanInfo((NetworkRegistrationInfo) info);
  }
}
