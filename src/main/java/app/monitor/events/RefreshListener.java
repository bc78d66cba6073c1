package app.monitor.events;

/**
 * Asked to rebuild its per-subscription state, e.g. after the SIM list changed.
 */
public interface RefreshListener {
    void refresh();
}
