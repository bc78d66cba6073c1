package events;

/**
 * Posted once by BaseApp.onCreate after the app dependencies are set up.
 */
public final class InitEvent {
    private final boolean initialized;

    public InitEvent(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
