package app.monitor.events;

import java.util.List;

/**
 * Holds the RefreshListeners (per-subscription observer aggregators) and tells them to rebuild when
 * update is called. It has no system source of its own.
 */
public class RefreshDispatcher extends ObservableBase {

    RefreshDispatcher() {
        tag += this.getClass().getName();
    }

    public void update() {
        for (RefreshListener listener : (List<RefreshListener>) getListeners()) {
            listener.refresh();
        }
    }

    @Override
    public void onFirstListenerAdded() {
        // nothing to start
    }

    @Override
    public void onLastListenerRemoved() {
        // nothing to stop
    }
}
