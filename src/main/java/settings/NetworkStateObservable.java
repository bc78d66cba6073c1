/*
 * Single shared Observable that, as a StateListener, sends IxneBexContext.isEnabledByConfig() to
 * its observers only on onAlreadyStarted and onAlreadyStopped; the other callbacks do nothing.
 * getInstance is synchronized so concurrent first calls create one instance.
 */
package settings;

import java.util.Observable;

import ixnebex.IxneBexContext;
import ixnebex.StateListener;

public class NetworkStateObservable extends Observable implements StateListener {

    private static NetworkStateObservable instance = null;

    private NetworkStateObservable() {
    }

    public static synchronized NetworkStateObservable getInstance() {
        if (instance == null) {
            instance = new NetworkStateObservable();
        }
        return instance;
    }

    private void notifyState() {
        // Without setChanged, notifyObservers sends nothing.
        setChanged();
        notifyObservers(IxneBexContext.isEnabledByConfig());
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onResumed() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onStopped(StopReason reason) {
    }

    @Override
    public void onAlreadyStarted() {
        notifyState();
    }

    @Override
    public void onAlreadyStopped() {
        notifyState();
    }
}
