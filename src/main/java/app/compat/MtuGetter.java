/*
 * Wraps LinkProperties.getMtu as a shared one-argument function that LinkPropertiesMapper passes
 * to SafeEvaluator with level 29. The int is boxed into an Integer because invoke must return an
 * Object.
 */
package app.compat;

import android.net.LinkProperties;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class MtuGetter extends Lambda implements Function1 {
    public static final MtuGetter INSTANCE = new MtuGetter();

    MtuGetter() {
        super(1);
    }

    public final Integer getMtu(LinkProperties invoke) {
        Intrinsics.checkNotNullParameter(invoke, "$this$getIfMinSdk");
        return Integer.valueOf(invoke.getMtu());
    }

    @Override
    public Object invoke(Object obj) {
        return getMtu((LinkProperties) obj);
    }
}
