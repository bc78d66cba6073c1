package ixnebex;

/**
 * startMonitoring and stopMonitoring call onAlreadyStarted or onAlreadyStopped instead of changing
 * the collection state.
 */
public interface StateListener
{
    /**
     * Passed to onStopped.
     */
    public static enum StopReason
    { 
    	MISSING_PERMISSIONS,
        DEACTIVATED_REMOTELY;
    }

    /**
     * Called whenever the state changes
     */
    void onStarted();
    void onResumed();
    void onPaused();
    void onStopped(StopReason reason);

    /**
     * Called when SDK is already started - which means it was already in active state
     */
	void onAlreadyStarted();

    /**
     * Called when SDK is already stopped
     */
	void onAlreadyStopped();
}
