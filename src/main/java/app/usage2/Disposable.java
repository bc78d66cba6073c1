package app.usage2;

/**
 * A running piece of work that can be stopped.
 */
public interface Disposable {
    void dispose();
}
