/*
 * Turns one list of per-app traffic totals into a map from app name to percentage share and passes
 * it to the listener. In one pass the uid 1 entry supplies the reference total for the chosen
 * network type, and every other entry goes into a priority queue that TopAppsAggregator.topShares
 * then ranks and converts. An empty list and any error both reach the listener as an empty map.
 */
package app.usage2;

import app.scheduling.CallableObservable;
import kotlin.jvm.internal.Intrinsics;
import network.NetworkTypes;
import traffic.UsageTotals;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.PriorityQueue;

public final class AppTraceListener implements CallableObservable.Observer2 {
    final NetworkTypes.NetworkType networkType;
    final UsageCallbacks listener;

    AppTraceListener(NetworkTypes.NetworkType networkType, UsageCallbacks listener) {
        this.networkType = networkType;
        this.listener = listener;
    }


    @Override
    public void onNext(Object result) {
        List traces = (List) result;
        notifyAppTraces(traces);
    }

    public void notifyAppTraces(List appTraces) {
        Intrinsics.checkNotNullParameter(appTraces, "appTraces");
        LinkedHashMap resultValue = new LinkedHashMap();
        if (!((Collection) appTraces).isEmpty()) {
            // Stays 0 when no entry has uid 1; topShares then turns each 0/0 share, which is NaN,
            // into 0.
            long totalValue = 0;
            IxneBexRequests.TopAppsAggregator.TrafficComparator trafficCompare = new IxneBexRequests.TopAppsAggregator.TrafficComparator(networkType);
            // The capacity is the list size, which holds every entry; the comparator puts the
            // highest traffic of the selected type first.
            PriorityQueue sortQueue = new PriorityQueue<>(appTraces.size(), trafficCompare);
            Iterator<UsageTotals> it = appTraces.iterator();
            while (it.hasNext()) {
                UsageTotals totals = it.next();
                // The entry with uid 1 holds the total traffic the shares are measured against.
                if (totals.getUid() == 1) {
                    NetworkTypes.NetworkType type = this.networkType;
                    switch (type) {
                        case MOBILE:
                            totalValue = totals.getMobileTotal();
                            break;
                        case WIFI:
                            totalValue = totals.getWifiTotal();
                            break;
                        // Any type other than MOBILE or WIFI measures the total as mobile plus
                        // Wi-Fi, the same as the comparator and topShares do.
                        default:
                            totalValue = totals.getMobileTotal() + totals.getWifiTotal();
                            break;
                    }
                } else {
                    sortQueue.add(totals);
                }
            }
            resultValue = IxneBexRequests.TopAppsAggregator.instance.topShares(sortQueue, totalValue, this.networkType);
        }
        listener.onUsageMap(resultValue);
    }

    @Override
    public void onError(Throwable e) {
        Intrinsics.checkNotNullParameter(e, "e");
        listener.onUsageMap(new LinkedHashMap());
    }

}
