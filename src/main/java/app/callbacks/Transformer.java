package app.callbacks;

import app.core.Callback;

/**
 * Interface for transformer callbacks that provide a new result value based on input parameter.
 *
 * @param <T> - transformation result type
 * @param <P> - argument type
 */
public interface Transformer<T, P> extends Callback {

    /**
     * Transforms input and provides a result value.
     *
     * @param parameter - input parameter
     * @return result
     */
    public T transform(P parameter);
}
