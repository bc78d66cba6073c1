/*
 * A raw-typed Predicate whose and, negate and or simply delegate to the interface defaults.
 */
package app.qos;

import android.telephony.NetworkRegistrationInfo;


import java.util.function.Predicate;

// Predicate that accepts a NetworkRegistrationInfo when ServiceStateSnapshot.isPsOverWwanInfo does.
public final class RegistrationInfoFilter implements Predicate {
  public Predicate and(Predicate predicate) {
    return Predicate.super.and(predicate);
  }

  public Predicate negate() {
    return Predicate.super.negate();
  }

  public Predicate or(Predicate predicate) {
    return Predicate.super.or(predicate);
  }

  /**
   * Any argument that is not a NetworkRegistrationInfo throws ClassCastException.
   */
  @Override
  public final boolean test(Object info) {
    return ServiceStateSnapshot.isPsOverWwanInfo((NetworkRegistrationInfo) info);
  }
}
