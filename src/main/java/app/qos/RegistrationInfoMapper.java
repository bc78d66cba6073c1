/*
 * Adapts a NetworkRegistrationSnapshotFactory to a raw Function, with andThen and compose
 * delegating to the interface defaults.
 */
package app.qos;

import android.telephony.NetworkRegistrationInfo;


import java.util.function.Function;

// Function that converts a NetworkRegistrationInfo with the wrapped factory.
public final class RegistrationInfoMapper implements Function {
  /**
   * The factory whose create call does each conversion; it is set once by the constructor.
   */
  public final NetworkRegistrationSnapshot.NetworkRegistrationSnapshotFactory mapper;

  public RegistrationInfoMapper(NetworkRegistrationSnapshot.NetworkRegistrationSnapshotFactory mapper) {
    this.mapper = mapper;
  }

  public Function andThen(Function function) {
    return Function.super.andThen(function);
  }

  @Override
  public final Object apply(Object info) {
    // Any argument that is not a NetworkRegistrationInfo throws ClassCastException.
    return this.mapper.create((NetworkRegistrationInfo) info);
  }

  public Function compose(Function function) {
    return Function.super.compose(function);
  }
}
