package traceroute;

import android.content.Context;
import android.net.ConnectivityManager;

import app.device.ClientIpProvider;
import app.scheduling.ScheduleExecutor;

import com.tm.monitoring.RoMonitor;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public interface TraceRouter {

    RouterFactory Companion = RouterFactory.INSTANCE;

    void start(TraceListener listener);

    void trace(String target, boolean icmp,
               ProbeType probe, TraceReason reason,
               int maxHops, TraceListener traceListener);

    final class RouterFactory {

        static final RouterFactory INSTANCE = new RouterFactory();

        private RouterFactory() {
        }


        public final TraceRouter createRouter(Context context,
                                              ScheduleExecutor networkScheduler, ClientIpProvider clientIpProvider) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(networkScheduler, "networkScheduler");
            Intrinsics.checkNotNullParameter(clientIpProvider, "clientIpProvider");

            // The Class overload of getSystemService requires API level 23.
            Object systemService =
                    context.getSystemService(ConnectivityManager.class);
            Intrinsics.checkNotNullExpressionValue(
                    systemService,
                    "getSystemService(...)"
            );
            ConnectivityManager cm = (ConnectivityManager) systemService;

            RoMonitor instance = RoMonitor.getInstance();
            Intrinsics.checkNotNullExpressionValue(instance, "getInstance(...)");
            // The router receives the system ConnectivityManager and the shared RoMonitor
            // instance.
            return new TraceRouteManager(cm, instance, networkScheduler, clientIpProvider);
        }
    }

    interface TraceListener {

        void onHopsFound(List allHops);

        void onStatusChanged(boolean isRunning);

        void onReachable(boolean isReachable);

        abstract class DefaultImpls {
            /**
             * Default onHopsFound body; the hop list is neither stored nor forwarded.
             */
            public static void onHopsFound(TraceListener listener, List allHops) {
                Intrinsics.checkNotNullParameter(allHops, "allHops");
            }
        }

    }

    /**
     * Hop trace result
     *
     * @param index            route hop number
     * @param ipAddress        ip address of the hop
     * @param url              url of the hop
     * @param responseTimeMillis round trip time to the hop
     */
    final class HopResult {

        private final int index;
        private final String ipAddress;
        private final String url;
        private final double responseTimeMillis;

        public HopResult(int index, String ipAddress, String url, double responseTimeMillis) {
            Intrinsics.checkNotNullParameter(ipAddress, "ipAddress");
            Intrinsics.checkNotNullParameter(url, "url");

            this.index = index;
            this.ipAddress = ipAddress;
            this.url = url;
            this.responseTimeMillis = responseTimeMillis;
        }

        public boolean equals(Object other) {
            if (this == other)
                return true ;
            HopResult that;
            if (!(other instanceof HopResult)) {
                return false;
            } else {
                that = (HopResult) other;
                if (index != that.index) {
                    return false;
                } else if (!Intrinsics.areEqual(ipAddress, that.ipAddress)) {
                    return false;
                } else if (!Intrinsics.areEqual(url, that.url)) {
                    return false;
                } else {
                    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0,
                    // which matches Double.hashCode.
                    return Double.compare(responseTimeMillis, that.responseTimeMillis) == 0;
                }
            }
        }

        public int hashCode() {
            return ((index * 31 + ipAddress.hashCode()) * 31 + url.hashCode()) * 31
                    + Double.hashCode(responseTimeMillis);
        }

        public String toString() {
            return "HopResult(index=" + index
                    + ", ipAddress=" + ipAddress
                    + ", url=" + url
                    + ", responseTimeMillis=" + responseTimeMillis + ")";
        }
    }

    enum ProbeType {
        /**
         * Codes are declared explicitly, so reordering constants keeps getValue stable.
         */
        ICMP(0),
        UDP(1);

        private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

        private final int value;

        ProbeType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    enum TraceReason {
        /**
         * Codes differ from ordinals; Unknown is -1, so use getValue rather than ordinal().
         */
        Unknown(-1),
        ConnectionTest(0),
        Manual(1);

        private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

        private final int value;

        TraceReason(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

}
