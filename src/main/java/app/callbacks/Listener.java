package app.callbacks;

import app.core.Callback;

/**
 * Marker interface for callbacks.
 * @param <P>
 */
public interface Listener<P> extends Callback {}
