package app.probe;

/**
 * Provides a minimal interface for cancellable tasks.
 */
public abstract class CancellableTask implements Runnable {
    /**
     * Interrupts the current task.
     */
    public abstract void interrupt();
}
