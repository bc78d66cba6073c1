package app.compat;

import android.net.LinkProperties;

import app.callbacks.l_2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Reads the MTU and boxes it to Integer because i returns Object. getMtu needs API 29.
 */
final class MtuGetter extends Lambda implements l_2 {
    public static final MtuGetter INSTANCE = new MtuGetter();

    MtuGetter() {
        super(1);
    }

    public final Integer getMtu(LinkProperties invoke) {
        Intrinsics.checkNotNullParameter(invoke, "$this$getIfMinSdk");
        return Integer.valueOf(invoke.getMtu());
    }

    @Override
    public Object i(Object obj) {
        return getMtu((LinkProperties) obj);
    }
}
