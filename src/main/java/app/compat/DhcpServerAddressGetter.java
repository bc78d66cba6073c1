/*
 * Wraps LinkProperties.getDhcpServerAddress as a shared one-argument function.
 * LinkPropertiesMapper hands it to SafeEvaluator together with API level 30. The untyped invoke
 * casts its argument to LinkProperties and delegates to the typed method.
 */
package app.compat;

import android.net.LinkProperties;

import java.net.Inet4Address;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DhcpServerAddressGetter extends Lambda implements Function1 {
    public static final DhcpServerAddressGetter INSTANCE = new DhcpServerAddressGetter();

    DhcpServerAddressGetter() {
        super(1);
    }

    public final Inet4Address getDhcpServerAddress(LinkProperties invoke) {
        Intrinsics.checkNotNullParameter(invoke, "$this$getIfMinSdk");
        return invoke.getDhcpServerAddress();
    }

    @Override
    public Object invoke(Object other) {
        return getDhcpServerAddress((LinkProperties) other);
    }
}
