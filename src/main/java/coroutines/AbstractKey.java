/*
 * Builds a coroutine context key that can stand for a base key. It stores a cast function and the
 * outermost non-AbstractKey key in the chain, so a lookup by either key can match.
 */
package coroutines;

import kotlin.jvm.functions.Function1;
import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractKey implements CoroutineContext.Key {
    private final Function1 safeCast;
    private final CoroutineContext.Key topKey;

    public AbstractKey(CoroutineContext.Key key, Function1 transformer) {
        Intrinsics.checkNotNullParameter(key, "baseKey");
        Intrinsics.checkNotNullParameter(transformer, "safeCast");
        this.safeCast = transformer;
        // Nested keys resolve to the outermost base key.
        this.topKey = key instanceof AbstractKey ? ((AbstractKey) key).topKey : key;
    }

    public final boolean isKeyOf(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this || this.topKey == key;
    }

    /**
     * The result is whatever safeCast returns for the element.
     */
    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return (CoroutineContext.Element) this.safeCast.invoke(element);
    }
}
