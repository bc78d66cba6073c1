/*
 * Holds one process-wide NetworkInfoProvider, built by ProviderFactory on the first getProvider
 * call and returned unchanged afterwards.
 */
package app.data;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ProviderHolder {

    public static final int SIZE_LIMIT = 8;
    public static final ProviderHolder INSTANCE = new ProviderHolder();
    private static final Lazy<NetworkInfoProvider> provider = LazyKt.lazy(ProviderFactory.INSTANCE);

    private ProviderHolder() {
    }

    public static synchronized NetworkInfoProvider getProvider() {
        return provider.getValue();
    }
}
