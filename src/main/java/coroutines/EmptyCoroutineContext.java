/*
 * Provides a single shared coroutine context that holds no elements and acts as the identity for
 * combining contexts. plus returns the other context, fold returns the initial value unchanged,
 * get always finds nothing, and minusKey returns the same instance.
 */
package coroutines;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    private EmptyCoroutineContext() {
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Adding anything to the empty context gives that other context unchanged.
        return context;
    }

    @Override
    public Object fold(Object obj, Function2 operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return obj;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        // A fixed hash fits the single instance, which has no state.
        return 0;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
