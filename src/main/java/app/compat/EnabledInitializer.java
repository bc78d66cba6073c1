/*
 * Supplies RegistryHolder's cached enabled flag by reading the enabled flag of the shared
 * WorkaroundRegistry that RegistryHolder creates lazily.
 */
package app.compat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EnabledInitializer extends Lambda implements Function0 {
  public static final EnabledInitializer INSTANCE = new EnabledInitializer();

  EnabledInitializer() {
    super(0);
  }

  @Override
  public final Boolean invoke() {
    return RegistryHolder.getRegistryOf(RegistryHolder.INSTANCE).isEnabled();
  }
}
