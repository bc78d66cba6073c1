/*
 * Observable2 that holds no listeners: adds and removes are ignored and getListeners always
 * returns an empty list.
 */
package app.monitor.events;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final  class NoOpSource implements Observable2 {

    NoOpSource() {
    }

    @Override
    public List getListeners() {
        return CollectionsKt.emptyList();
    }

    public void addListener(CellListListener listener) {
    }

    public void removeListener(CellListListener listener) {
    }

    @Override
    public void clearListeners() {
        // nothing to do
    }

    @Override
    public void removeListener(Object listener) {
        // The cast still runs, so passing anything other than a CellListListener throws
        // ClassCastException although nothing is stored.
        removeListener((CellListListener) listener);
    }

    @Override
    public void addListener(Object listener) {
        addListener((CellListListener) listener);
    }
}
