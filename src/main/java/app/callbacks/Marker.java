package app.callbacks;

import app.core.Callback;

/**
 * Marker interface for callbacks.
 */
public interface Marker extends Callback {
}
