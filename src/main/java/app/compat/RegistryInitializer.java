/*
 * Factory for RegistryHolder's registry lazy; each invoke builds a new WorkaroundRegistry, but the
 * lazy calls it only once.
 */
package app.compat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RegistryInitializer extends Lambda implements Function0 {
  public static final RegistryInitializer INSTANCE = new RegistryInitializer();

  RegistryInitializer() {
    super(0);
  }

  @Override
  public final WorkaroundRegistry invoke() {
    return new WorkaroundRegistry();
  }
}
