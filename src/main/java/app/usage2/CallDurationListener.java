/*
 * Converts a list of usage buckets into a map from bucket start time to byte count and passes it
 * to the listener; an empty list or an error yields an empty map.
 */
package app.usage2;

import app.scheduling.CallableObservable;
import app.usage.UsageAggregator;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public final class CallDurationListener implements CallableObservable.Observer2 {
    final boolean incoming;
    final RequestFinishedCallback listener;

    CallDurationListener(boolean incoming, RequestFinishedCallback listener) {
        this.incoming = incoming;
        this.listener = listener;
    }


    @Override
    public void onNext(Object result) {
        List entries = (List) result;
        notifyCallDurations(entries);
    }

    public void notifyCallDurations(List entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        // The TreeMap keeps the result ordered by start time; when two buckets share a start time,
        // only the later one's value is kept.
        TreeMap durations = new TreeMap();
        if (!((Collection) entries).isEmpty()) {
            Iterator<UsageAggregator.Bucket> it = entries.iterator();
            while (it.hasNext()) {
                UsageAggregator.Bucket aggregator = it.next();
                // True takes each bucket's in-counter bytes and false its out-counter bytes;
                // requestCallDurationOutgoingPast30Days passes true.
                if (incoming) {
                    durations.put(aggregator.getStartTime(), aggregator.getInCounter().getBytes());
                } else {
                    durations.put(aggregator.getStartTime(), aggregator.getOutCounter().getBytes());
                }
            }
        }
        listener.onRequestFinished(durations);
    }

    @Override
    public void onError(Throwable e) {
        Intrinsics.checkNotNullParameter(e, "e");
        listener.onRequestFinished(new TreeMap());
    }

}
