package app.servicestate;

import app.qos.ServiceStateSnapshot;

import com.tm.monitoring.MonitorInfo;
import com.tm.monitoring.MonitoringReportBuilder;
import com.tm.monitoring.RoMonitor;

import json.JsonBuilder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import netinfo.StorageInfo;

/**
 * Builds and sends tickets based on changes in a service state.
 */
public final class ServiceStateTicketReporter implements MonitorInfo {
    /**
     * Holds no state and exists only so the nested type can be referenced as
     * ServiceStateTicketReporter.Companion.
     */
    public static final Companion Companion = new Companion(null);

    public ServiceStateTicketReporter() {
        // Each instance registers itself again, and every ServiceStateTrace creates its own
        // reporter.
        RoMonitor.getInstance().addTag(this);
    }

    /**
     * Returns the signature of this monitor.
     *
     * @return The signature string.
     */
    @Override
    public String getSignature() {
        return "ServiceStateTickets";
    }

    /**
     * Returns the entry formatter that provides the output.
     *
     * @return The entry formatter that provides the output.
     */
    @Override
    public MonitorInfo.Formatter2 getEntryFormatter() {
        // This supplies no entry text. Tickets reach the monitor only through saveMetadata in
        // send.
        return ServiceStateTicketReporter::emptyBuilder;
    }

    /**
     * Gets the label associated with the monitor.
     *
     * @return the label string, e.g. "v{1}".
     */
    @Override
    public String getLabel() {
        return "v{1}";
    }

    /**
     * Reports a ticket based on the comparison between current and last known service state. If
     * the ticket type should not be reported, no action is taken.
     *
     * @param timestamp            The timestamp of the event.
     * @param subscriptionId       The subscription identifier of the event.
     * @param currentServiceState  The current service state snapshot.
     * @param lastKnownServiceState The last known service state snapshot.
     * @param lastChangeTime      The last change time of the subscription.
     */
    public void report(long timestamp,
                       int subscriptionId,
                       ServiceStateSnapshot currentServiceState,
                       ServiceStateSnapshot lastKnownServiceState,
                       long lastChangeTime) {
        // The argument order matters. classify takes (lastKnown, current), so 0 then 1 is
        // FULL_SERVICE_LOSS, while 1 then 0 is FULL_SERVICE.
        TicketType ticketType = TicketType.Companion.classify(
                lastKnownServiceState.getState(),
                currentServiceState.getState()
        );

        if (shouldReport(ticketType, lastChangeTime)) {
            send(buildMessage(ticketType, subscriptionId, timestamp));
        }
    }

    /**
     * Returns whether a ticket of the given type should be reported.
     *
     * @param ticketType     The ticket type.
     * @param lastChangeTime The last change time of the subscription.
     * @return true if the ticket should be reported.
     */
    public boolean shouldReport(TicketType ticketType, long lastChangeTime) {
        Intrinsics.checkNotNullParameter(ticketType, "ticketType");
        // A return to state 0 is reported only after at least 15,000 getElapsedRealtime units since
        // the last change. Example: change at 100,000 and now 112,000 gives 12,000, so nothing is
        // sent; now 116,000 gives 16,000, so a ticket is sent.
        if (ticketType == TicketType.FULL_SERVICE) {
            return StorageInfo.getElapsedRealtime() - lastChangeTime >= 15_000L;
        }
        if (ticketType == TicketType.UNKNOWN) {
            return false;
        }
        // FULL_SERVICE_LOSS and LIMITED_NO_SERVICE are always reported, whatever the elapsed time.
        return true;
    }

    /**
     * Builds the message for the ticket.
     *
     * @param ticketType  The ticket type.
     * @param subId The subscription identifier of the event.
     * @param currentTime   The timestamp of the event.
     * @return The message JSON object.
     */
    private JsonBuilder buildMessage(TicketType ticketType,
                                     int subId,
                                     long currentTime) {
        // The resulting shape is {code: {dt, subId, network environment fields}}, keyed by the
        // ticket code, for example "FSL".
        return new JsonBuilder().putObject(ticketType.getCode(),
                new JsonBuilder()
                        .putLong("dt", currentTime)
                        .putInt("subId", subId)
                        .merge(MonitoringReportBuilder.buildEnvReportAt(
                                MonitoringReportBuilder.EnvPhase.INIT, StorageInfo.getCurrentTimeMillis())));
    }

    /**
     * Sends the notification ticket.
     *
     * @param json The message to send.
     */
    private void send(final JsonBuilder json) {
        // Tickets are stored under "ServiceStateTickets", apart from the trace's own record
        // metadata.
        RoMonitor.getInstance().saveMetadata(getSignature(), json.toString());
    }

    /**
     * Companion object for the reporter.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Types of tickets reported by the reporter.
     */
    public enum TicketType {
        FULL_SERVICE_LOSS("FSL"),
        LIMITED_NO_SERVICE("LNS"),
        FULL_SERVICE("FS"),
        UNKNOWN("UNKNOWN");

        public static final Companion Companion = new Companion(null);
        private final String code;

        TicketType(String code) {
            this.code = code;
        }

        public final String getCode() {
            return code;
        }

        /**
         * Companion object for the TicketType enum.
         */
        public static final class Companion {
            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            private Companion() {
            }

            /**
             * Classifies the ticket type for a given last known service state and a current
             * service state.
             *
             * @param lastKnownServiceState The last known service state.
             * @param currentServiceState The current service state.
             * @return The ticket type.
             */
            public final TicketType classify(int lastKnownServiceState, int currentServiceState) {
                // A current state of 1 after any of 0, 1 or 2 gives FULL_SERVICE_LOSS. This
                // includes 1 after 1, so an unchanged state 1 is reported again.
                if (currentServiceState == 1
                        && lastKnownServiceState == 0) {
                    return TicketType.FULL_SERVICE_LOSS;
                }
                if (currentServiceState == 1
                        && lastKnownServiceState == 2) {
                    return TicketType.FULL_SERVICE_LOSS;
                }
                if (currentServiceState == 1
                        && lastKnownServiceState == 1) {
                    return  TicketType.FULL_SERVICE_LOSS;
                }
                // A current state of 2 after any of 0, 1 or 2 gives LIMITED_NO_SERVICE, including
                // 2 after 2.
                if (currentServiceState == 2
                        && lastKnownServiceState == 1) {
                    return TicketType.LIMITED_NO_SERVICE;
                }
                if (currentServiceState == 2
                        && lastKnownServiceState == 0) {
                    return TicketType.LIMITED_NO_SERVICE;
                }
                if (currentServiceState == 2
                        && lastKnownServiceState == 2) {
                    return TicketType.LIMITED_NO_SERVICE;
                }
                // A current state of 0 after 0 falls through to UNKNOWN and is never reported.
                if (currentServiceState == 0
                        && (lastKnownServiceState == 1
                        || lastKnownServiceState == 2)) {
                    return TicketType.FULL_SERVICE;
                }
                // Any other pair is reported as UNKNOWN, including any value outside 0 to 2 on
                // either side.
                return TicketType.UNKNOWN;
            }
        }
    }

    private static StringBuilder emptyBuilder() {
        return null;
    }
}
