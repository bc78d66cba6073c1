/*
 * Singleton factory whose createSource returns a new listener-less NoOpSource on each call.
 */
package app.monitor.events;

public final class NoOpSourceFactory {

    private NoOpSourceFactory() {
    }

    public final Observable2 createSource() {
        return new NoOpSource();
    }


    public static final NoOpSourceFactory INSTANCE = new NoOpSourceFactory();
}
