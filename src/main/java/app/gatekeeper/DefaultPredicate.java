/*
 * Serves as the default predicate for UsageAccessRequest: a single shared one-argument function
 * that reports whether the given activity has been granted usage access.
 */
package app.gatekeeper;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DefaultPredicate extends Lambda implements Function1 {
    public static final DefaultPredicate INSTANCE = new DefaultPredicate();

    DefaultPredicate() {
        super(1);
    }

    public final Boolean invoke(AppCompatActivity appCompatActivity) {
        Intrinsics.checkNotNullParameter(appCompatActivity, "it");
        return Boolean.valueOf(UsageAccessRequest.Companion.isUsageAccessGranted(appCompatActivity));
    }

    /**
     * This generic bridge casts its argument to AppCompatActivity, so any other type fails with a
     * ClassCastException.
     */
    @Override
    public Object invoke(Object o) {
        return invoke((AppCompatActivity) o);
    }
}
