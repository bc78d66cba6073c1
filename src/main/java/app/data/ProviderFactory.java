/*
 * A no-argument function object that builds a NetworkUsageProvider backed by a
 * ContextStringResolver over the app context; ProviderHolder passes INSTANCE to lazy, which calls
 * invoke once on success.
 */
package app.data;

import app.core.AppDependencies;
import app.core.ContextStringResolver;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ProviderFactory extends Lambda<NetworkInfoProvider> implements Function0<NetworkInfoProvider> {

    ProviderFactory() {
        super(0);
    }

    @Override
    public final NetworkInfoProvider invoke() {
        final ContextStringResolver resolver = new ContextStringResolver(AppDependencies.INSTANCE.getAppContext());

        return new NetworkUsageProvider(resolver);
    }

    public static final ProviderFactory INSTANCE = new ProviderFactory();
}
