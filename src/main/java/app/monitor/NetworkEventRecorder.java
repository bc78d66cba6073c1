/*
 * Collects connectivity, registration and data-connection events into a bounded list of text lines
 * and writes them out as "NwOb" metadata at most once every ten minutes. Signal and cell-info
 * callbacks add no lines; they only cache the latest cell identity and cell info whose sample
 * types include DATA, which each later line copies. Each line is "e{...}" holding the event code,
 * a timestamp, network info, optional details, the cached cell data and the monitor's most recent
 * collected data. start registers the listeners and callback, and stop removes them, both only on
 * SDK 24 and above.
 */
package app.monitor;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.PreciseDataConnectionState;

import app.cell.CellRecord;
import app.cellsignal.CellSignalInfo;
import app.compat.ServiceRegistry;
import app.monitor.events.DataConnectionListener2;
import app.qos.ServiceStateSnapshot;
import app.monitor.events.SignalListener;
import app.monitor.events.TelephonyObservers;
import app.cellinfo.CellIdentityWrapper;
import app.cellinfo.CellInfoSample;
import app.time.TimeFormatter;
import com.tm.monitoring.RoMonitor;
import diag.report.ReportBuilder;
import json.JsonBuilder;
import netinfo.StorageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Receiver for network events. Receives information
 * from several sources:
 *
 * <ul>
 * <li>{@link ConnectivityManager.NetworkCallback} callbacks.</li>
 * <li>Signal updates over the {@link SignalListener} interface.</li>
 * <li>Data connection updates over the {@link DataConnectionListener2} interface.</li>
 * </ul>
 *
 */
public class NetworkEventRecorder extends ConnectivityManager.NetworkCallback implements SignalListener, DataConnectionListener2 {

    // Supported event types
    private enum EventType {
        /**
         * Each code is written into an event line as ev{code}. LIMIT_REACHED marks that the buffer
         * filled.
         */
        START(0),
        STOP(1),
        ON_AVAILABLE(2),
        ON_LOSING(3),
        ON_LOST(4),
        ON_UNAVAILABLE(5),
        ON_CAPABILITIES_CHANGED(6),
        ON_LINK_PROPS_CHANGED(7),
        LIMIT_REACHED(8),
        REGISTRATION_FAILED(9),
        PRECISE_DATA_CONNECTION_STATE(10);
        int code;

        EventType(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }
    }

    // Maximum number of buffered events before a limit marker is added
    private static final int MAX_EVENTS_LIMIT = 50;

    /**
     * Starting at 0 makes the first event after construction, normally START, flush at once,
     * because the gap from 0 far exceeds ten minutes.
     */
    private long lastFlushTime = 0L;
    /**
     * Holds the latest cell info and cell identity with DATA samples, set by the listener
     * callbacks and read when a line is built. Both are null until the first such update.
     */
    private CellSignalInfo cellInfo = null;
    private CellIdentityWrapper dataConnection = null;

    /**
     * Holds event lines waiting to be written. Only a flush that finds lines clears it.
     */
    private List events = new ArrayList();

    /**
     * Synchronized so concurrent callbacks don't interleave on the list. Up to 50 lines are kept,
     * then one LIMIT_REACHED line as the 51st; later events are dropped until a flush empties the
     * list. Every call, including one whose event was dropped, tries a flush.
     */
    private synchronized void appendEvent(EventType eventType,
            Network network,
            String details) {
        String event = buildEventLine(eventType, network, details);
        if (events.size() < MAX_EVENTS_LIMIT) {
            events.add(event);
        } else if (events.size() == MAX_EVENTS_LIMIT) {
            String event2 = buildEventLine(EventType.LIMIT_REACHED, null, "");
            events.add(event2);
        }
        flushEvents(events);
    }

    /**
     * Network info is looked up only for a non-null network; otherwise null is passed to the
     * report builder.
     */
    private String buildEventLine(EventType eventType, Network network, String details) {
        NetworkInfo info = (network != null)
                ? ServiceRegistry.getConnectivityProvider().getNetworkInfo(network)
                : null;
        StringBuilder sb = new StringBuilder(128);
        sb.append("e{");
        // If a step fails, it is logged and the finally block still closes the outer brace, so the
        // line keeps whatever sections were appended before the failure.
        try {
            sb.append("ev{")
              .append(eventType.getCode())
              .append("}");
            sb.append("ts{").append(TimeFormatter.formatTimestamp(StorageInfo.getCurrentTimeMillis())).append("}");
            sb.append("nwi{").append(ReportBuilder.getNetworkInfo(info).toString()).append("}");
            // Additional details according to the event type
            if (details != null && details.length() > 0) {
                sb.append("ex{").append(details).append("}");
            }
            // Check if the last observed cell is available
            if (dataConnection != null) {
                sb.append("c{").append(dataConnection.toString()).append("}");
                sb.append("cOp{").append(dataConnection.getOperator().getMccMnc()).append("}");
                sb.append("cTs{").append(TimeFormatter.formatTimestamp(dataConnection.getTimestamp())).append("}");
            }
            // Check if the extended cell info is available
            if (cellInfo != null) {
                sb.append(cellInfo.toJson());
            }
            // Most recent collected data, if available
            ServiceStateSnapshot ross = RoMonitor.getInstance().getCollectedData();
            if (ross != null) {
                JsonBuilder ljson = new JsonBuilder();
                ross.serialize(ljson);
                sb.append("ross{").append(ljson.toString()).append("}");
            }
        } catch (Exception ex) {
            RoMonitor.logException(ex);
        } finally {
            sb.append("}");
        }
        return sb.toString();
    }

    private void recordEvent(EventType eventType) {
        recordNetworkEvent(eventType, null);
    }

    private void recordNetworkEvent(EventType eventType, Network network) {
        appendEvent(eventType, network, "");
    }

    /**
     * Writes only when at least 600000 ms (10 minutes) passed since the previous write. For
     * example, calls at minutes 0, 5 and 12 write at 0 and 12. Math.abs makes a backwards clock
     * jump count by its size.
     */
    private void flushEvents(List events) {
        long now = StorageInfo.getCurrentTimeMillis();
        if (Math.abs(now - lastFlushTime) < 600000L) {
            return;
        }
        if (!events.isEmpty()) {
            StringBuilder sb = new StringBuilder(1024);
            // Lines are concatenated without a separator, because each one is delimited by its own
            // braces.
            for (Object obj : events) {
                sb.append((String) obj);
            }
            RoMonitor.getInstance().saveMetadata("NwOb", sb.toString());
            events.clear();
        }
        // Advances even when the list was empty, so an empty flush also starts a new ten-minute
        // wait.
        lastFlushTime = now;
    }

    @Override
    public void onDataConnectionState(PreciseDataConnectionState state, int i) {
        JsonBuilder gjson = new JsonBuilder()
                .put("state", state.getState())
                .put("causeCode", state.getLastCauseCode())
                .put("networkType", state.getNetworkType())
                .put("subscriptionId", i);
        appendEvent(EventType.PRECISE_DATA_CONNECTION_STATE,
                null, gjson.toString());
    }

    @Override
    public void onSignalStrengthChanged(CellIdentityWrapper cellIdentityWrapper, int i) {
        // Only identities whose sample types include DATA replace the cached one; others leave the
        // previous value in place.
        if (cellIdentityWrapper.getSampleTypes().contains(CellInfoSample.RadioType.DATA)) {
            dataConnection = cellIdentityWrapper;
        }
    }

    @Override
    public void onCellInfoChanged(CellSignalInfo cellSignalInfo, int i) {
        if (cellSignalInfo.getSampleTypes().contains(CellInfoSample.RadioType.DATA)) {
            cellInfo = cellSignalInfo;
        }
    }

    @Override
    public void onRegistrationFailed(CellRecord cellRecord, String s, int i, int i1, int i2, int i3) {
        JsonBuilder rjson = new JsonBuilder()
                .putObject("cellIdentity", cellRecord)
                .put("causeCode", i1)
                .put("addCauseCode", i2)
                .put("subscriptionId", i3);
        appendEvent(EventType.REGISTRATION_FAILED,
                null, rjson.toString());
    }

    public void start() {
        // stop checks the same slot-count threshold, so listeners are removed under exactly
        // the condition they were added.
        if (ServiceRegistry.getSdkVersion() >= 24) {
            // Register to receive updates from the signal registry
            TelephonyObservers observer = RoMonitor.getInstance().getActivityMonitor();
            observer.addSignalListener(this);
            observer.addDataConnectionListener2(this);
            // Register myself with the connectivity manager to receive NetworkCallback interface
            ServiceRegistry.getConnectivityProvider().registerCallback(this);
            // Record registration event
            recordEvent(EventType.START);
        }
    }

    /**
     * Removes this listener from the activity monitor, unregisters the callback, then records
     * STOP, which still goes through the normal buffer and flush rules.
     */
    public void stop() {
        if (ServiceRegistry.getSdkVersion() >= 24) {
            // Remove from signal registry
            RoMonitor.getInstance().getActivityMonitor().removeListener(this);
            // Unregister from the connectivity manager
            ServiceRegistry.getConnectivityProvider().unregisterCallback(this);
            // Record un-registration event
            recordEvent(EventType.STOP);
        }
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        recordNetworkEvent(EventType.ON_AVAILABLE, network);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties);
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);
        // Adds the milliseconds left before the network is lost, as max{N}.
        StringBuilder sb = new StringBuilder(128)
                .append("max{")
                .append(maxMsToLive)
                .append("}");
        appendEvent(EventType.ON_LOSING, network, sb.toString());
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        recordNetworkEvent(EventType.ON_LOST, network);
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        recordEvent(EventType.ON_UNAVAILABLE);
    }
}
