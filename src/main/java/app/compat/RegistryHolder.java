/*
 * Process-wide holder that lazily creates one WorkaroundRegistry and separately caches whether it
 * is enabled, each value computed once on first access.
 */
package app.compat;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class RegistryHolder {
  public static final RegistryHolder INSTANCE;
  private static final Lazy enabledLazy;
  private static final Lazy registryLazy;
  private RegistryHolder() {
  }

  public static final WorkaroundRegistry getRegistryOf(RegistryHolder holder) {
    return holder.getRegistry();
  }

  private final WorkaroundRegistry getRegistry() {
    return (WorkaroundRegistry) registryLazy.getValue();
  }

  public final boolean isEnabled() {
    return ((Boolean) enabledLazy.getValue()).booleanValue();
  }

  static {
    INSTANCE = new RegistryHolder();
    // Neither lazy runs here; the enabled lazy creates the registry only when isEnabled is first
    // called.
    enabledLazy = LazyKt.lazy(EnabledInitializer.INSTANCE);
    registryLazy = LazyKt.lazy(RegistryInitializer.INSTANCE);
  }
}
