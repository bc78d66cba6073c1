package app.callbacks;

import app.core.Callback;

/**
 * Interface for interface methods that accepts 3 parameters and return a result.
 *
 * @param <T> - result type
 * @param <P1> - first argument type
 * @param <P2> - second argument type
 * @param <P3> - third argument type
 */
public interface Combiner<T, P1, P2, P3> extends Callback {

    /**
     * Accepts three parameters and returns a result.
     *
     * @param parameter1 - first parameter
     * @param parameter2 - second parameter
     * @param parameter3 - third parameter
     * @return result
     */
    public T combine(P1 parameter1, P2 parameter2, P3 parameter3);
}
