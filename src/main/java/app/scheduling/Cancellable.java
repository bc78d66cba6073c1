/*
 * Handle that callers use to cancel work they scheduled or submitted.
 */
package app.scheduling;

public interface Cancellable {
    void cancel();
}
