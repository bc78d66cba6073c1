/*
 * Runs traceroutes through a TracerouteApi controller and turns its callbacks into a TraceResult,
 * listener events and a stored report. trace registers a listener and calls startTraceroute, which
 * fills the shared config, creates a fresh TraceResult, queues resolution of the target's IPs on
 * the background scheduler, refreshes the client IP, snapshots the pre-run environment and then
 * asks the controller to run. The state callback marks tracing on TRACEROUTING and finishes the
 * run on ERROR or FINISHED. The data callback appends each hop and pushes the whole list to the
 * listener, and the error callback records the error. onTraceFinished reports only runs that
 * reached TRACEROUTING, then resets state before telling the listener.
 */
package traceroute;

import android.net.ConnectivityManager;
import android.util.Log;

import com.tm.monitoring.MonitoringReportBuilder;
import com.tm.monitoring.RoMonitor;

import app.device.ClientIpProvider;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import json.JsonBuilder;

import app.scheduling.ScheduleExecutor;

import app.traceroute.TracerouteApi;
import app.traceroute.TracerouteErrorCode;
import app.traceroute.TracerouteState;

import netinfo.StorageInfo;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.StringCompanionObject;

public final class TraceRouteManager implements TraceRouter {

    public static final Companion Companion = new Companion(null);
    private static final String LOG_TAG = "TraceRouteManager";

    /**
     * Receives every listener event; each trace call replaces it, and start(listener) clears it
     * when that same listener is passed back.
     */
    private TraceListener callback;
    private final ScheduleExecutor bgScheduler;
    /**
     * Pre-run environment snapshot taken in startTraceroute; reset swaps in an empty builder, and
     * reportResult throws if it was never set.
     */
    private JsonBuilder environment;
    private final ClientIpProvider clientIpProvider;
    private final RoMonitor serverMessageStore;
    /**
     * Stays null until the first startTraceroute or reset; every callback that reads it before
     * then throws UninitializedPropertyAccessException.
     */
    private TraceResult traceResult;
    /**
     * Set only when the controller reports TRACEROUTING; it decides whether a finished run gets
     * reported.
     */
    private boolean tracing;
    private TraceRouteConfig config;

    private final TracerouteApi.TracerouteStateCallback stateListener;
    private final TracerouteApi.TracerouteDataCallback dataListener;
    private final TracerouteApi.TracerouteErrorCallback errorListener;
    private final TracerouteApi controller;

    public TraceRouteManager(ConnectivityManager connectivityManager, RoMonitor roMonitor, ScheduleExecutor scheduleExecutor, ClientIpProvider clientIpProvider) {
        Intrinsics.checkNotNullParameter(connectivityManager, "connectivityManager");
        Intrinsics.checkNotNullParameter(roMonitor, "serverMessageStore");
        Intrinsics.checkNotNullParameter(scheduleExecutor, "bgScheduler");
        Intrinsics.checkNotNullParameter(clientIpProvider, "clientIpProvider");
        this.serverMessageStore = roMonitor;
        this.bgScheduler = scheduleExecutor;
        this.clientIpProvider = clientIpProvider;

        stateListener = new TracerouteApi.TracerouteStateCallback() {
            @Override
            public void onStateChanged(TracerouteState tracerouteState) {
                Intrinsics.checkNotNullParameter(tracerouteState, "newState");
                Log.d(LOG_TAG, "onStateChanged: state=" + tracerouteState);
                // ERROR and FINISHED both end the run through onTraceFinished; any other state is
                // only logged.
                switch (tracerouteState) {
                    case ERROR:
                    case FINISHED:
                        TraceRouteManager.this.onTraceFinished(tracerouteState);
                        return;
                    case TRACEROUTING:
                        TraceRouteManager.this.tracing = true;
                        return;
                    default:
                        return;
                }
            }
        };

        dataListener = new TracerouteApi.TracerouteDataCallback() {
            @Override
            public void onNext(TracerouteApi.TracerouteResult result) {
                Intrinsics.checkNotNullParameter(result, "data");
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                // For example, status 3 with latency 12.5 logs "onNext:  3:   12.500 ms", followed
                // by the address and host padded to 70 characters, then the error.
                String formatted = String.format("onNext: %2d: %8.3f ms\t%-70s\t%s", Arrays.copyOf(new Object[]{Integer.valueOf(result.getStatus()), Double.valueOf(result.getLatency()), result.getAddress() + " (" + result.getHost() + ")", result.getError()}, 4));
                Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
                Log.d(TraceRouteManager.LOG_TAG, formatted);
                TraceResult traceResult = TraceRouteManager.this.traceResult;
                if (traceResult == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("traceResult");
                    traceResult = null;
                }
                // Each hop is appended and the whole accumulated list is sent, not just the new
                // hop, so listeners see a growing list on every call.
                traceResult.addHop(TracerouteHop.Companion.fromResult(result));
                TraceRouteManager traceRouteManager = TraceRouteManager.this;
                TraceResult traceResult2 = traceRouteManager.traceResult;
                if (traceResult2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("traceResult");
                    traceResult2 = null;
                }
                traceRouteManager.reportResults(traceResult2.getHops());
            }
        };

        errorListener = new TracerouteApi.TracerouteErrorCallback() {
            @Override
            public void onError(TracerouteErrorCode type, Exception th, String str) {
                Intrinsics.checkNotNullParameter(type, "type");
                TraceResult traceResult = TraceRouteManager.this.traceResult;
                if (traceResult == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("traceResult");
                    traceResult = null;
                }
                // Only records and logs the error; finishing, reporting and notifying happen in
                // onTraceFinished when the state callback fires.
                traceResult.setError(type, th, str);
                StringBuilder sb = new StringBuilder();
                sb.append("Traceroute Error: type=").append(type);
                if (th != null) {
                    sb.append(", exception=").append("'" + th.getMessage() + "'");
                    RoMonitor.logException(th);
                }
                if (str != null) {
                    sb.append(", cause=").append("'" + str + "'");
                }
                Log.e(TraceRouteManager.LOG_TAG, sb.toString(), th);
            }
        };

        // The controller is created and wired to the three callbacks before config is built, so
        // the config can take the library version from it.
        TracerouteApi helperCreate = TracerouteApi.Companion.create(connectivityManager);
        helperCreate.initialize(LOG_TAG, this.stateListener, this.dataListener, this.errorListener);
        this.controller = helperCreate;
        this.config = new TraceRouteConfig(helperCreate.getLibVersion(), null, null, 0, 0, 0, false, false, 254, null);
    }

    /**
     * Clears per-run state: an empty environment, a reset config, a default TraceResult with start
     * time -1 and tracing off. The listener stays registered.
     */
    private final void reset() {
        this.environment = new JsonBuilder();
        this.config.reset();
        this.traceResult = TraceResult.Companion.createDefault();
        this.tracing = false;
    }

    /**
     * Does nothing when no listener is registered.
     */
    private final void reportResults(List<TracerouteHop> list) {
        TraceListener traceListener = this.callback;
        if (traceListener != null) {
            traceListener.onHopsFound(toHopList(list));
        }
    }

    private final TraceListener createDefaultCallback() {
        return new DefaultCallback();
    }

    /**
     * Maps each hop to a listener-facing HopResult and turns a null host URL into an empty string;
     * the initial capacity equals the list size, because a List is a Collection.
     */
    private final List<HopResult> toHopList(List<TracerouteHop> list) {
        Iterable iterable = (Iterable) list;
        Collection collectionArrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            TracerouteHop tracerouteHop = (TracerouteHop) it.next();
            collectionArrayList.add(new HopResult(tracerouteHop.getIndex(), tracerouteHop.getHostIp(), tracerouteHop.getHostUrl() == null ? "" : tracerouteHop.getHostUrl(), tracerouteHop.getResponseTimeMs()));
        }
        return (List) collectionArrayList;
    }

    /**
     * The end time is stamped before reporting so the report carries it. reset runs after
     * reporting, because it replaces traceResult and environment, and before the listener call.
     * That way a listener that starts the next trace from onStatusChanged, as TraceRouteWorker
     * does, keeps its new TraceResult. Success is true for FINISHED and false for ERROR.
     */
    private final void onTraceFinished(TracerouteState tracerouteState) {
        TraceResult traceResult = this.traceResult;
        if (traceResult == null) {
            Intrinsics.throwUninitializedPropertyAccessException("traceResult");
            traceResult = null;
        }
        traceResult.setEndTs(StorageInfo.getCurrentTimeMillis());
        // Runs that never reached TRACEROUTING are finished and reset but not reported.
        if (this.tracing) {
            reportResult();
        }
        reset();
        TraceListener traceListener = this.callback;
        if (traceListener != null) {
            traceListener.onStatusChanged(tracerouteState != TracerouteState.ERROR);
        }
    }

    // Resolves the configured target host to its IP addresses and stores them in the config.
    private final Function0 createResolveTask() {
        final class ResolveTask extends Lambda implements Function0 {
            ResolveTask() {
                super(0);
            }

            public final void resolve() {
                TraceRouteConfig traceRouteConfig = TraceRouteManager.this.config;
                List collectionH = null;
                try {
                    // Reads the target when the task runs, so it must come after startTraceroute
                    // has set it. Addresses whose getHostAddress is null are skipped, and only
                    // UnknownHostException is caught here.
                    Object[] allByName = InetAddress.getAllByName(TraceRouteManager.this.config.getTarget());
                    Intrinsics.checkNotNullExpressionValue(allByName, "getAllByName(...)");
                    collectionH = new ArrayList();
                    for (Object obj : allByName) {
                        Object obj2 = (InetAddress) obj;
                        String hostAddress = ((InetAddress) obj2).getHostAddress();
                        if (hostAddress != null) {
                            collectionH.add(hostAddress);
                        }
                    }
                } catch (UnknownHostException e) {
                    RoMonitor.logException(e);
                }
                // On a failed lookup the exception is logged and the fallback from
                // CollectionsKt.emptyList() is stored, so setTargetIps is not handed null.
                if (collectionH == null) {
                    collectionH = CollectionsKt.emptyList();
                }
                traceRouteConfig.setTargetIps(collectionH);
            }

            @Override
            public Object invoke() {
                resolve();
                return Unit.INSTANCE;
            }
        }
        return new ResolveTask();
    }

    /**
     * Runnable body handed to bgScheduler; it just invokes the given function.
     */
    private static final void runTask(Function0 provider) {
        Intrinsics.checkNotNullParameter(provider, "$tmp0");
        provider.invoke();
    }

    /**
     * Completion callback for refreshClientIp; it only logs whether the refresh succeeded.
     */
    private static final void logClientIpUpdate(boolean z) {
        Log.d(LOG_TAG, ">>> Client IP update complete: success = " + z);
    }

    /**
     * Passes the config, the result, the pre-run environment captured at start and a post-run
     * environment built now for the run's start time to the shared reporter.
     */
    private final void reportResult() {
        TraceRouteReporter traceRouteReporter = TraceRouteReporter.instance;
        RoMonitor roMonitor = this.serverMessageStore;
        TraceRouteConfig traceRouteConfig = this.config;
        TraceResult traceResult = this.traceResult;
        if (traceResult == null) {
            Intrinsics.throwUninitializedPropertyAccessException("traceResult");
            traceResult = null;
        }
        JsonBuilder jsonBuilder = this.environment;
        if (jsonBuilder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("environmentPre");
            jsonBuilder = null;
        }
        MonitoringReportBuilder.EnvPhase envPhase = MonitoringReportBuilder.EnvPhase.POST;
        TraceResult traceResult2 = this.traceResult;
        if (traceResult2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("traceResult");
            traceResult2 = null;
        }
        JsonBuilder jsonBuilderBuildEnvReportAt = MonitoringReportBuilder.buildEnvReportAt(envPhase, traceResult2.getStartTs());
        Intrinsics.checkNotNullExpressionValue(jsonBuilderBuildEnvReportAt, "getNetworkEnvironment(...)");
        traceRouteReporter.report(roMonitor, traceRouteConfig, traceResult, jsonBuilder, jsonBuilderBuildEnvReportAt);
    }

    /**
     * Detaches a listener: the stored callback is cleared only when it equals the one given, so
     * releasing an older listener leaves a newer one registered.
     */
    @Override // traceroute.TraceRouter
    public void start(TraceListener traceListener) {
        Intrinsics.checkNotNullParameter(traceListener, "callback");
        if (Intrinsics.areEqual(this.callback, traceListener)) {
            this.callback = null;
        }
    }

    /**
     * A null listener is replaced by a DefaultCallback that only logs, and the chosen listener
     * replaces any earlier one before the run starts. The int argument is passed on as the timeout
     * in seconds.
     */
    @Override // traceroute.TraceRouter
    public void trace(String str, boolean z, ProbeType probeType, TraceReason traceReason, int i, TraceListener traceListener) {
        Intrinsics.checkNotNullParameter(str, "destination");
        Intrinsics.checkNotNullParameter(probeType, "method");
        Intrinsics.checkNotNullParameter(traceReason, "trigger");
        if (traceListener == null) {
            traceListener = createDefaultCallback();
        }
        this.callback = traceListener;
        startTraceroute(str, z, probeType, traceReason, i);
    }

    /**
     * Config fields are set before isValid because the check reads them. The new TraceResult is
     * created even if the run is then refused, and mask 248 turns its 0L end time into -1.
     */
    public final void startTraceroute(String destination, boolean ipv6Enabled, ProbeType method, TraceReason trigger, int timeoutSeconds) {
        Intrinsics.checkNotNullParameter(destination, "destination");
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(trigger, "trigger");
        TraceRouteConfig traceRouteConfig = this.config;
        traceRouteConfig.setTarget(destination);
        traceRouteConfig.setIpv6Enabled(ipv6Enabled);
        traceRouteConfig.setTimeoutSeconds(timeoutSeconds);
        this.traceResult = new TraceResult(trigger, method, StorageInfo.getCurrentTimeMillis(), 0L, null, null, null, null, 248, null);
        Log.d(LOG_TAG, "startTraceroute: method=" + method.name() + ", trigger=" + trigger.name() + ", target=" + destination);
        // UDP is refused with onReachable(false), and this method itself makes no onStatusChanged
        // call on that path.
        if (method == ProbeType.UDP) {
            Log.e(LOG_TAG, "startTraceroute: UDP TraceRoute is not supported.");
            TraceListener traceListener = this.callback;
            if (traceListener != null) {
                traceListener.onReachable(false);
                return;
            }
            return;
        }
        // An invalid config ends the same way, with onReachable(false) and no run.
        if (!traceRouteConfig.isValid()) {
            Log.e(LOG_TAG, "startTraceroute: TraceRoute config is invalid.");
            TraceListener traceListener2 = this.callback;
            if (traceListener2 != null) {
                traceListener2.onReachable(false);
                return;
            }
            return;
        }
        // startTraceroute waits for neither the queued IP resolution nor the client IP refresh
        // before it calls runTrace.
        Function0 resolveTask = createResolveTask();
        this.bgScheduler.execute(() -> runTask(resolveTask));
        this.clientIpProvider.refreshClientIp(success -> logClientIpUpdate(success));
        MonitoringReportBuilder.EnvPhase envPhase = MonitoringReportBuilder.EnvPhase.PRE;
        TraceResult traceResult = this.traceResult;
        if (traceResult == null) {
            Intrinsics.throwUninitializedPropertyAccessException("traceResult");
            traceResult = null;
        }
        // The pre-run snapshot is keyed to the run's start time, matching the post-run one built
        // in reportResult.
        JsonBuilder jsonBuilderBuildEnvReportAt = MonitoringReportBuilder.buildEnvReportAt(envPhase, traceResult.getStartTs());
        Intrinsics.checkNotNullExpressionValue(jsonBuilderBuildEnvReportAt, "getNetworkEnvironment(...)");
        this.environment = jsonBuilderBuildEnvReportAt;
        // Forwards runTrace's boolean result to onReachable. It reads callback when it fires, so
        // the result reaches whichever listener is current at that moment.
        final class ResultHandler extends Lambda implements Function1 {
            ResultHandler() {
                super(1);
            }

            public final void handle(boolean success) {
                TraceListener traceListener = TraceRouteManager.this.callback;
                if (traceListener != null) {
                    traceListener.onReachable(success);
                }
            }

            @Override
            public Object invoke(Object obj) {
                handle(((Boolean) obj).booleanValue());
                return Unit.INSTANCE;
            }
        }
        // The current config is converted to parameters and the request uses RUNTIME_ICMP; UDP has
        // already been turned away above.
        this.controller.runTrace(TraceRouteConfigKt.toParams(this.config), TracerouteApi.TracerouteMethod.RUNTIME_ICMP, false, new ResultHandler());
    }

    /**
     * Static accessors; each reads, writes or calls the named private member of the given manager.
     */
    public static final /* synthetic */ void access$reportResults(TraceRouteManager traceRouteManager, List list) {
        traceRouteManager.reportResults(list);
    }

    public static final /* synthetic */ TraceListener access$getCallback$p(TraceRouteManager traceRouteManager) {
        return traceRouteManager.callback;
    }

    public static final /* synthetic */ TraceResult access$getTraceResult$p(TraceRouteManager traceRouteManager) {
        return traceRouteManager.traceResult;
    }

    public static final /* synthetic */ TraceRouteConfig access$getConfig$p(TraceRouteManager traceRouteManager) {
        return traceRouteManager.config;
    }

    public static final /* synthetic */ void access$onTraceFinished(TraceRouteManager traceRouteManager, TracerouteState tracerouteState) {
        traceRouteManager.onTraceFinished(tracerouteState);
    }

    public static final /* synthetic */ void access$setTracing$p(TraceRouteManager traceRouteManager, boolean tracing) {
        traceRouteManager.tracing = tracing;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Fallback listener for trace calls made without one. Every event is only logged, with
     * onStatusChanged logged as onFinished and onReachable as onStarted.
     */
    public static final class DefaultCallback implements TraceListener {
        private final String tag = "TraceRouteDefaultCbk";

        DefaultCallback() {
        }

        @Override
        // traceroute.TraceRouter.TraceListener
        public void onStatusChanged(boolean successful) {
            Log.d(tag, "onFinished: successful? " + successful);
        }

        @Override
        // traceroute.TraceRouter.TraceListener
        public void onReachable(boolean successful) {
            Log.d(tag, "onStarted: successful? " + successful);
        }

        @Override
        // traceroute.TraceRouter.TraceListener
        public void onHopsFound(List allHops) {
            Intrinsics.checkNotNullParameter(allHops, "allHops");
            Log.d(tag, "onResult: list with " + allHops.size() + " hops");
        }
    }
}
