/*
 * Base class that owns one PhoneStateListener and turns each telephony callback into a task posted
 * to the event scheduler. That task calls an overridable hook that does nothing by default.
 * Subclasses choose which events arrive by calling addListenFlag and removeListenFlag. The flags
 * are kept in a list and OR-ed into the single mask given to TelephonyAccess.listen on every
 * change. Subclasses reach the wrapper through getTelephonyManager, as ScreenDisplayInfoMonitor
 * does to read the subscription id and carrier privileges.
 */
package app.monitor.events;

import android.telephony.CellIdentity;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.PreciseDataConnectionState;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;

import app.scheduling.Schedulers;
import platform.api.TelephonyAccess;

import java.util.ArrayList;
import java.util.List;

public abstract class PhoneStateMonitor extends ObservableBase {

    // Re-registers the listener with the union of all requested event flags
    private void updateListenFlags() {
        // Example: with flags 1 and 256 pending the mask is 257; with none pending it is 0.
        int flags = 0;
        for (Object flag : pendingFlags) {
            flags |= ((Number) flag).intValue();
        }
        telephonyManager.listen(phoneStateListener, flags);
    }

    /**
     * Only failures while posting are logged here, and the task is then dropped; exceptions thrown
     * later inside the task are not caught by this method.
     */
    private final void runOnExecutor(Runnable task) {
        try {
            Schedulers.eventScheduler().post(task);
        } catch (Exception ex) {
            com.tm.monitoring.RoMonitor.logException(ex);
        }

    }

    /**
     * These hooks run later, from tasks posted to the event scheduler, and subclasses override
     * only those they need.
     */
    public void onCellInfo(List cellInfo) {
        // nothing to do
    }

    public void onDataConnectionState(int state) {
        // nothing to do
    }

    public void onCallDisconnectCause(int cause, int preciseCause) {
        // nothing to do
    }

    public void onCellLocation(CellLocation location) {
        // nothing to do
    }

    public void onCallState(int state, String phoneNumber) {
        // nothing to do
    }

    public void onCallForwarding(boolean cfi) {
        // nothing to do
    }

    public void onSignalStrength(int asu) {
        // nothing to do
    }

    public void onDataConnectionStateDual(int state, int networkType) {
        // nothing to do
    }

    /**
     * The same instance is passed to every listen call, so registration and unregistration always
     * refer to one listener.
     */
    private final PhoneStateListener phoneStateListener;
    /**
     * Boxed Integer flags, each present at most once, whose OR forms the current listen mask.
     */
    private final List pendingFlags;

    public PhoneStateMonitor(TelephonyAccess telephonyManager) {
        super();
        this.telephonyManager = telephonyManager;
        // Every override below calls super first, then captures its arguments in a lambda and
        // posts it through runOnExecutor; object arguments such as the cell list are captured by
        // reference, not copied.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallDisconnectCauseChanged(final int disconnectCause, final int preciseDisconnectCause) {
                super.onCallDisconnectCauseChanged(disconnectCause, preciseDisconnectCause);
                PhoneStateMonitor monitor = PhoneStateMonitor.this;
                Runnable task = () -> {
                    monitor.onCallDisconnectCause(disconnectCause, preciseDisconnectCause);
                };
                PhoneStateMonitor.this.runOnExecutor(task);
            }

            @Override
            public void onCallForwardingIndicatorChanged(final boolean cfi) {
                super.onCallForwardingIndicatorChanged(cfi);
                PhoneStateMonitor monitor = PhoneStateMonitor.this;
                Runnable task = () -> {
                    monitor.onCallForwarding(cfi);
                };
                PhoneStateMonitor.this.runOnExecutor(task);
            }

            @Override
            public void onCallStateChanged(final int state, final String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                PhoneStateMonitor monitor = PhoneStateMonitor.this;
                Runnable task = () -> {
                    monitor.onCallState(state, incomingNumber);
                };
                PhoneStateMonitor.this.runOnExecutor(task);
            }

            @Override
            public void onCellInfoChanged(final List cellInfo) {
                super.onCellInfoChanged(cellInfo);
                PhoneStateMonitor monitor = PhoneStateMonitor.this;
                Runnable task = () -> {
                    monitor.onCellInfo(cellInfo);
                };
                PhoneStateMonitor.this.runOnExecutor(task);
            }

            @Override
            public void onCellLocationChanged(final CellLocation location) {
                super.onCellLocationChanged(location);
                PhoneStateMonitor monitor = PhoneStateMonitor.this;
                Runnable task = () -> {
                    monitor.onCellLocation(location);
                };
                PhoneStateMonitor.this.runOnExecutor(task);
            }

            @Override
            public void onDataActivity(final int direction) {
                super.onDataActivity(direction);
                PhoneStateMonitor monitor = PhoneStateMonitor.this;
                Runnable task = () -> {
                    monitor.onDataConnectionState(direction);
                };
                PhoneStateMonitor.this.runOnExecutor(task);
            }

            @Override
            public void onDataConnectionStateChanged(final int state) {
                super.onDataConnectionStateChanged(state);
                PhoneStateMonitor monitor = PhoneStateMonitor.this;
                Runnable task = () -> {
                    monitor.onSignalStrength(state);
                };
                PhoneStateMonitor.this.runOnExecutor(task);
            }

            @Override
            public void onDisplayInfoChanged(final TelephonyDisplayInfo telephonyDisplayInfo) {
                super.onDisplayInfoChanged(telephonyDisplayInfo);
                PhoneStateMonitor monitor = PhoneStateMonitor.this;
                Runnable task = () -> {
                    monitor.onDisplayInfo(telephonyDisplayInfo);
                };
                PhoneStateMonitor.this.runOnExecutor(task);
            }

            @Override
            public void onMessageWaitingIndicatorChanged(final boolean mwi) {
                super.onMessageWaitingIndicatorChanged(mwi);
                PhoneStateMonitor monitor = PhoneStateMonitor.this;
                Runnable task = () -> {
                    monitor.onMessageWaiting(mwi);
                };
                PhoneStateMonitor.this.runOnExecutor(task);
            }

            @Override
            public void onPreciseDataConnectionStateChanged(final PreciseDataConnectionState state) {
                super.onPreciseDataConnectionStateChanged(state);
                PhoneStateMonitor monitor = PhoneStateMonitor.this;
                Runnable task = () -> {
                    monitor.onPreciseDataState(state);
                };
                PhoneStateMonitor.this.runOnExecutor(task);
            }

            @Override
            public void onRegistrationFailed(final CellIdentity cellIdentity, final String chosenPlmn, final int domain, final int causeCode, final int additionalCauseCode) {
                super.onRegistrationFailed(cellIdentity, chosenPlmn, domain, causeCode, additionalCauseCode);
                PhoneStateMonitor monitor = PhoneStateMonitor.this;
                Runnable task = () -> {
                    monitor.onRegistrationFailed2(cellIdentity, chosenPlmn, domain, causeCode, additionalCauseCode);
                };
                PhoneStateMonitor.this.runOnExecutor(task);
            }

            @Override
            public void onServiceStateChanged(final ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);
                PhoneStateMonitor monitor = PhoneStateMonitor.this;
                Runnable task = () -> {
                    monitor.onServiceState(serviceState);
                };
                PhoneStateMonitor.this.runOnExecutor(task);
            }

            @Override
            public void onSignalStrengthChanged(final int asu) {
                super.onSignalStrengthChanged(asu);
                PhoneStateMonitor monitor = PhoneStateMonitor.this;
                Runnable task = () -> {
                    monitor.onDataActivity2(asu);
                };
                PhoneStateMonitor.this.runOnExecutor(task);
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                PhoneStateMonitor monitor = PhoneStateMonitor.this;
                Runnable task = () -> {
                    monitor.onSignalStrengths(signalStrength);
                };
                PhoneStateMonitor.this.runOnExecutor(task);
            }

            @Override
            public void onDataConnectionStateChanged(final int state, final int networkType) {
                super.onDataConnectionStateChanged(state, networkType);
                PhoneStateMonitor monitor = PhoneStateMonitor.this;
                Runnable task = () -> {
                    monitor.onDataConnectionStateDual(state, networkType);
                };
                PhoneStateMonitor.this.runOnExecutor(task);
            }
        };
        // Starts empty, so no listen call is made until a subclass adds a flag.
        pendingFlags = (List) (new ArrayList());
    }

    /**
     * Hooks from here on are the same kind of empty defaults as those above, overridden by
     * subclasses such as ScreenDisplayInfoMonitor.
     */
    public void onDisplayInfo(TelephonyDisplayInfo telephonyDisplayInfo) {
        // nothing to do
    }

    public void onMessageWaiting(boolean mwi) {

    }

    public void onPreciseDataState(PreciseDataConnectionState state) {
    }

    public void onRegistrationFailed2(CellIdentity cellIdentity, String chosenPlmn, int domain, int causeCode, int additionalCauseCode) {
    }

    public void onServiceState(ServiceState serviceState) {

    }

    public void onDataActivity2(int i) {

    }

    public void onSignalStrengths(SignalStrength signalStrength) {

    }

    /**
     * contains and add autobox the int to Integer; a flag already present is a no-op with no
     * re-registration, otherwise the full mask is re-sent.
     */
    public final void addListenFlag(int flag) {
        if (!pendingFlags.contains(flag)) {
            pendingFlags.add(flag);
            updateListenFlags();
        }
    }

    public final void removeListenFlag(int flag) {
        if (pendingFlags.contains(flag)) {
            // Integer.valueOf forces removal by value; the int overload List.remove(int) would
            // treat the flag as an index and, for a large flag, throw IndexOutOfBoundsException.
            pendingFlags.remove(Integer.valueOf(flag));
            // The listener is first cleared with a zero mask and then re-registered with the
            // remaining flags; if none remain, updateListenFlags passes 0 a second time.
            telephonyManager.listen(phoneStateListener, 0);
            updateListenFlags();
        }
    }

    /**
     * Static entry point to the private runOnExecutor: the task is posted to the event scheduler
     * and posting failures are only logged.
     */
    public static final void postOnMain(PhoneStateMonitor monitor, Runnable task) {
        monitor.runOnExecutor(task);
    }

    /**
     * Wrapper used for every listen call; getTelephonyManager exposes it to subclasses.
     */
    private final TelephonyAccess telephonyManager;

    public final TelephonyAccess getTelephonyManager() {
        return telephonyManager;
    }
}
