/*
 * Runs connection-test traceroutes against one destination at a time, trying each enabled probe
 * type in turn. start builds the task list, ICMP first and then UDP, and runTraceroute hands the
 * head task to the router along with this worker's listener. When the router reports a finished
 * run, the listener drops that task and runs the next one. Once none remain, it advances the
 * shared destination index in ConnectionTestState and detaches itself. Nothing runs below SDK 23.
 */
package traceroute;

import android.util.Log;

import kotlin.ranges.RangesKt;

import com.tm.monitoring.RoMonitor;

import app.compat.ServiceRegistry;

import app.config.TraceRouteConfig;

import kotlin.collections.CollectionsKt;

import java.util.List;

import app.store.ConnectionTestState;

import traceroute.TraceRouter.HopResult;
import traceroute.TraceRouter.TraceListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TraceRouteWorker {

    public static final Companion Companion = new Companion(null);
    private final List<String> destinationUrls;
    private final int hopLimit;
    private final boolean icmpEnabled;
    private final boolean udpEnabled;
    private final TraceListener callback;
    private final TraceRouter router;
    /**
     * Pending probe types, head first; start sets it and the listener consumes it.
     */
    public List<TraceRouter.ProbeType> tasks;

    public TraceRouteWorker(TraceRouter traceRouter, List<String> list, int i, boolean z, boolean z2) {
        Intrinsics.checkNotNullParameter(list, "destinationUrls");
        this.router = traceRouter;
        this.destinationUrls = list;
        this.hopLimit = i;
        this.icmpEnabled = z;
        this.udpEnabled = z2;
        this.callback = new TraceListener() {
            @Override
            // traceroute.TraceRouter.TraceListener
            public void onStatusChanged(boolean successful) {
                Log.d("TraceRouteWorker", "onFinished: successful? " + successful);
                // Removes the task that just finished, which runTraceroute took from the head; the
                // list must not be empty here.
                getTasks().remove(0);
                if (!getTasks().isEmpty()) {
                    runTraceroute();
                } else {
                    advanceDestination();
                    releaseCallback();
                }
            }

            @Override
            // traceroute.TraceRouter.TraceListener
            public void onReachable(boolean successful) {
                Log.d("TraceRouteWorker", "onStarted: successful? " + successful);
            }

            @Override
            // traceroute.TraceRouter.TraceListener
            public void onHopsFound(List hops) {
                TraceListener.DefaultImpls.onHopsFound(this, hops);
            }
        };
    }

    public TraceRouteWorker(TraceRouteConfig traceRouteSettings, TraceRouter traceRouter) {
        // The settings' timeout goes in as the hop limit. Mask 16 sets only the UDP bit, so UDP is
        // forced off while ICMP follows the settings.
        this(traceRouter, traceRouteSettings.getUrls(), traceRouteSettings.getTimeoutSecs(), traceRouteSettings.isIcmpEnabled(), false, 16, null);
    }

    public TraceRouteWorker(TraceRouter traceRouter, List list, int i, boolean z, boolean z2, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        this(traceRouter, list, i, (i2 & 8) != 0 ? true : z, (i2 & 16) != 0 ? false : z2);
    }

    public static final /* synthetic */ void access$releaseCallback(TraceRouteWorker traceRouteWorker) {
        traceRouteWorker.releaseCallback();
    }

    public final void advanceDestination() {
        ConnectionTestState connectionTestState = ConnectionTestState.INSTANCE;
        // Wraps around: with 3 destinations, index 2 becomes (2+1)%3 = 0. An empty list would make
        // the modulo throw ArithmeticException.
        connectionTestState.setTracerouteDestinationIndex((connectionTestState.getTracerouteDestinationIndex2() + 1) % this.destinationUrls.size());
    }

    public final List<TraceRouter.ProbeType> getTasks() {
        List<TraceRouter.ProbeType> list = this.tasks;
        if (list != null) {
            return list;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tasks");
        return null;
    }

    public final void setTasks(List<TraceRouter.ProbeType> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.tasks = list;
    }

    /**
     * Returns early on an empty destination list, leaving tasks unset and starting nothing.
     */
    public final void start() {
        if (this.destinationUrls.isEmpty()) {
            Log.w("TraceRouteWorker", "No destination URLs provided!");
            return;
        }
        List listC = CollectionsKt.createListBuilder();
        if (this.icmpEnabled) {
            listC.add(TraceRouter.ProbeType.ICMP);
        }
        if (this.udpEnabled) {
            listC.add(TraceRouter.ProbeType.UDP);
        }
        setTasks(CollectionsKt.toMutableList(CollectionsKt.build(listC)));
        runTraceroute();
    }

    public final void runTraceroute() {
        if (ServiceRegistry.Companion.isSdkAtLeast(23)) {
            try {
                boolean zIsEmpty = getTasks().isEmpty();
                List<String> list = this.destinationUrls;
                if (zIsEmpty) {
                    Log.w("TraceRouteWorker", "startTraceroute: no traceroute methods were specified!");
                } else {
                    // The stored index is clamped into range, so 5 with 3 destinations picks index
                    // 2. hopLimit is passed as trace's int argument, which the manager uses as its
                    // timeout.
                    String str = list.get(RangesKt.coerceIn(ConnectionTestState.INSTANCE.getTracerouteDestinationIndex2(), 0, list.size() - 1));
                    TraceRouter traceRouter = this.router;
                    if (traceRouter != null) {
                        traceRouter.trace(str, false, (TraceRouter.ProbeType) CollectionsKt.first(getTasks()), TraceRouter.TraceReason.ConnectionTest, this.hopLimit, this.callback);
                    }
                }
            } catch (Exception e) {
                // Exceptions from picking the destination or starting the run are logged and
                // reported, not rethrown.
                Log.e("TraceRouteWorker", "error starting traceroute", e);
                RoMonitor.logException(e);
            }
        }
    }

    /**
     * Hands this worker's listener back to the router, which clears it only if it is still the one
     * registered.
     */
    private final void releaseCallback() {
        TraceRouter traceRouter = this.router;
        if (traceRouter != null) {
            traceRouter.start(this.callback);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
