package app.qos;

import android.telephony.NetworkRegistrationInfo;

import j$.util.function.Function$_CC;

import java.util.function.Function;

// Function that converts a NetworkRegistrationInfo with the wrapped factory.
public final class RegistrationInfoMapper implements Function {
  public final NetworkRegistrationSnapshotFactory mapper;

  public RegistrationInfoMapper(NetworkRegistrationSnapshotFactory mapper) {
    this.mapper = mapper;
  }

  /**
   * Delegates to the backported default, so this mapper runs first and the given function is
   * applied to its result.
   */
  public Function andThen(Function function) {
    return Function$_CC.$default$andThen(this, function);
  }

  @Override
  public final Object apply(Object info) {
    // A non-NetworkRegistrationInfo argument fails with ClassCastException.
    return this.mapper.create((NetworkRegistrationInfo) info);
  }

  public Function compose(Function function) {
    return Function$_CC.$default$compose(this, function);
  }
}
