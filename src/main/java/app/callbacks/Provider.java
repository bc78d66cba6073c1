package app.callbacks;

import app.core.Callback;

/**
 * Callback that takes no argument and returns a value.
 *
 * @param <T> value type.
 */
public interface Provider<T> extends Callback {

    /**
     * Provides a value.
     * @return T
     */
    public T provide();
}
