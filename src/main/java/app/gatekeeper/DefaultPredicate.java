package app.gatekeeper;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.Function1;

import w9.Intrinsics;
import w9.Lambda;

/**
 * The default predicate is satisfied once usage access has been granted.
 */
final class DefaultPredicate extends Lambda implements Function1 {
    public static final DefaultPredicate INSTANCE = new DefaultPredicate();

    DefaultPredicate() {
        super(1);
    }

    public final Boolean invoke(AppCompatActivity appCompatActivity) {
        Intrinsics.f(appCompatActivity, "it");
        return Boolean.valueOf(UsageAccessRequest.Companion.isUsageAccessGranted(appCompatActivity));
    }

    @Override
    public Object invoke(Object o) {
        // A non-AppCompatActivity argument throws ClassCastException.
        return invoke((AppCompatActivity) o);
    }
}
