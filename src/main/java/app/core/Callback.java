package app.core;

/**
 * Common parent of the app's callback interfaces (Provider, Transformer, Combiner, Listener, Marker).
 */
public interface Callback {
}
