/*
 * Wraps the numeric result of a speed-test usage query into a DataUsage as a long and passes it to
 * the listener.
 */
package app.usage2;

import app.scheduling.CallableObservable;

public final class AutomaticSpeedTestListener extends CallableObservable.SimpleObserver {
    final DataUsageCallback listener;

    AutomaticSpeedTestListener(DataUsageCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onNext(Object result) {
        notifyTimestamp(((Number) result).longValue());
    }

    public void notifyTimestamp(long timestamp) {
        listener.onDataUsage(new DataUsage(timestamp));
    }

}
