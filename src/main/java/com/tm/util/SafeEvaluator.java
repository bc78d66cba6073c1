/*
 * Provides helpers that call a function only when an SDK level check or a caller's flag holds,
 * plus SDK comparisons and a carrier privilege query. The value helpers fall back to a default,
 * and the run helpers do nothing, when the condition is false or the source is null.
 */
package com.tm.util;

import com.tm.monitoring.RoMonitor;
import app.compat.ServiceRegistry;

/**
 * Applies a function to a value only when a condition holds; any throwable raised by the function is logged
 * instead of being propagated.
 */
public abstract class SafeEvaluator {
    public static final <T, R> R valueIfApiAtLeast(T source, int apiLevelMin, R defaultValue, kotlin.jvm.functions.Function1<? super T, ? extends R> safeSource) {
        // The SDK check runs first. For example, with a minimum of 23 on SDK 21, the call returns
        // defaultValue and the function is never invoked.
        return evaluate(isApiAtLeast(apiLevelMin), defaultValue, source, safeSource);
    }


    public static final <T, R> R valueIf(T source, boolean condition, R defaultValue, kotlin.jvm.functions.Function1<? super T, ? extends R> safeSource) {
        return evaluate(condition, defaultValue, source, safeSource);
    }

    private static final <T, R> R evaluate(boolean condition, R defaultValue, T source, kotlin.jvm.functions.Function1<? super T, ? extends R> safeSource) {
        R result = defaultValue;
        // A null source also returns defaultValue, so the function can assume a non-null argument.
        // If the function throws, defaultValue is returned as well.
        if(condition && source != null) {
            try {
                result = safeSource.invoke(source);
            } catch (Throwable t) {
                RoMonitor.logThrowable(t);
            }
        }
        return result;
    }

    public static final boolean isFeatureEnabled() {
        boolean result;
        // No exception handling here: whatever the provider throws reaches the caller.
        result = ServiceRegistry.Companion.getSignalProvider().hasCarrierPrivileges();
        return result;
    }

    public static final boolean isApiAtMost(int n) {
        ServiceRegistry.Companion API = ServiceRegistry.Companion;
        int sdkOS;
        sdkOS = API.getSdkVersion();
        // Both bounds are inclusive: on SDK 23, isApiAtMost(23) and isApiAtLeast(23) are both
        // true.
        return sdkOS <= n;
    }

    public static final boolean isApiAtLeast(int n) {
        ServiceRegistry.Companion API = ServiceRegistry.Companion;
        int sdkOS;
        sdkOS = API.getSdkVersion();
        return sdkOS >= n;
    }

    public static final <T> void runIfApiAtLeast(T source, int apiLevelMin, kotlin.jvm.functions.Function1<? super T, ?> safeSource) {
        runIf(source, isApiAtLeast(apiLevelMin), safeSource);
    }
    public static final <T> void runIf(T source, boolean condition, kotlin.jvm.functions.Function1<? super T, ?> safeSource) {
        // The function's return value is discarded.
        if(condition && source != null) {
            try {
                safeSource.invoke(source);
            } catch (Throwable t) {
                RoMonitor.logThrowable(t);
            }
        }

    }
}
