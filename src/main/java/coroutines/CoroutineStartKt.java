/*
 * Starts a coroutine from a suspending function with a receiver. It builds the coroutine without
 * interception, wraps it with the context's interceptor, and resumes it with Unit so that it runs
 * until its first suspension.
 */
package coroutines;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public abstract class CoroutineStartKt {
    public static final void startCoroutine(Function2 function2, Object obj, Continuation continuation) {
        Intrinsics.checkNotNullParameter(function2, "<this>");
        Intrinsics.checkNotNullParameter(continuation, "completion");
        Continuation intercept = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function2, obj, continuation));

        Result.Companion companion = Result.Companion;
        // Without this resume the coroutine is created but never runs.
        intercept.resumeWith(Unit.INSTANCE);
    }
}
