/*
 * Declares a callback that has a coroutine context and can be resumed with a result.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
