/*
 * Delivers per-day technology statistics to the listener after turning each day's entry into a
 * RatShare under the same time key. An error delivers an empty map.
 */
package app.usage2;

import app.scheduling.CallableObservable;
import kotlin.jvm.internal.Intrinsics;

import java.util.TreeMap;

public final class RatShareListener implements CallableObservable.Observer2 {
    final RequestFinishedListener listener;

    RatShareListener(RequestFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNext(Object result) {
        TreeMap results = (TreeMap) result;
        notifyRatShare(results);
    }



    public void notifyRatShare(TreeMap results) {
        Intrinsics.checkNotNullParameter(results, "results");
        // The conversion drops days whose statistics are null, so the result can have fewer keys
        // than results.
        listener.onRequestFinished(IxneBexRequests.Companion.filterTraces(IxneBexRequests.companion, results));
    }

    @Override
    public void onError(Throwable e) {
        Intrinsics.checkNotNullParameter(e, "e");
        listener.onRequestFinished(new TreeMap());
    }
}
