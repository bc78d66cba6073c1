/*
 * Builds a time series of non-roaming traffic from usage records, pads it over the requested time
 * range through TimeSeriesFiller and delivers it to the listener. The incoming flag picks mobile
 * totals (true) or Wi-Fi totals (false). An error delivers an empty map, which skips the filler.
 */
package app.usage2;

import app.scheduling.CallableObservable;
import com.tm.util.TimeSeriesFiller;
import kotlin.jvm.internal.Intrinsics;
import time.TimeRange;
import traffic.TrafficRecord2;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public final class DataUsageListener implements CallableObservable.Observer2 {
    final boolean incoming;
    final TimeRange timeSpan;
    final RequestFinishedCallback listener;

    DataUsageListener(boolean incoming, TimeRange timespan, RequestFinishedCallback listener) {
        this.incoming = incoming;
        this.timeSpan = timespan;
        this.listener = listener;
    }


    @Override
    public void onNext(Object result) {
        List entries = (List) result;
        notifyDataUsage(entries);
    }

    public void notifyDataUsage(List entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        TreeMap usage = new TreeMap();
        if (!((Collection) entries).isEmpty()) {
            Iterator<TrafficRecord2> it = entries.iterator();
            while (it.hasNext()) {
                TrafficRecord2 record = it.next();
                // Records that share a start time overwrite one another, so the later record's
                // total is kept.
                if (incoming) {
                    usage.put(record.getStartTime(), record.getNonRoaming().getMobileTotal());
                } else {
                    usage.put(record.getStartTime(), record.getNonRoaming().getWifiTotal());
                }
            }
        }
        // The filler gets zeroValue as its source of default values, 0L. An empty entry list still
        // goes through it as an empty map.
        TimeSeriesFiller fillTheBlanks = new TimeSeriesFiller(() -> zeroValue());
        TreeMap result = fillTheBlanks.fillRangeFor(usage, timeSpan);
        Intrinsics.checkNotNullExpressionValue(result, "fillTheBlanksDaily(...)");
        listener.onRequestFinished(result);
    }

    @Override
    public void onError(Throwable e) {
        Intrinsics.checkNotNullParameter(e, "e");
        listener.onRequestFinished(new TreeMap());
    }

    private static Long zeroValue() {
        return 0L;
    }
}
