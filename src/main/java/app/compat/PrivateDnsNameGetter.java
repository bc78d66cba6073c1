/*
 * Wraps LinkProperties.getPrivateDnsServerName as a shared one-argument function that
 * LinkPropertiesMapper hands to SafeEvaluator with level 28. The untyped invoke casts its argument
 * to LinkProperties, and the returned name may be null.
 */
package app.compat;

import android.net.LinkProperties;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PrivateDnsNameGetter extends Lambda implements Function1 {
    public static final PrivateDnsNameGetter INSTANCE = new PrivateDnsNameGetter();

    PrivateDnsNameGetter() {
        super(1);
    }

    public final String getPrivateDnsServerName(LinkProperties invoke) {
        Intrinsics.checkNotNullParameter(invoke, "$this$getIfMinSdk");
        return invoke.getPrivateDnsServerName();
    }

    @Override
    public Object invoke(Object other) {
        return getPrivateDnsServerName((LinkProperties) other);
    }
}
