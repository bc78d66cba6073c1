/*
 * Turns battery-change broadcasts and screen on/off events into pause and resume notifications for
 * SpeedListener listeners. On SDK 23 and above the constructor registers BatteryChangeReceiver for
 * ACTION_BATTERY_CHANGED and adds itself to its own ScreenStateMonitor. Below SDK 23 neither hook
 * is set up. Both paths end in refreshState, which asks the location provider whether to pause or
 * resume. Battery broadcasts reach it only while powerState is ACTIVE and no more often than
 * refreshIfDue allows. Screen-on and the first added listener schedule a single run five seconds
 * later, which screen-off, a pause or the last removed listener cancels.
 */
package app.monitor.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.compat.ServiceRegistry;
import app.scheduling.Cancellable;
import app.scheduling.Schedulers;
import com.tm.monitoring.RoMonitor;
import lifecycle.LifecycleHandler;
import lifecycle.LifecycleStateMachine;
import netinfo.StorageInfo;

/*
    * Re-checks the monitoring state on battery changes and screen events and notifies its listeners
    */
public class BatteryAwareMonitor extends ObservableBase implements ScreenStateListener {

    /*
        * Listens to changes of the battery level
        */
    final class BatteryChangeReceiver extends BroadcastReceiver {

        /**
         * Elapsed time of the last refresh started by a battery broadcast; it starts at 0 and only
         * refreshIfDue writes it.
         */
        long lastRefreshTime;

        /**
         * The interval is clamped to at least 2000, in getElapsedRealtime units. Math.abs also lets a
         * backward clock step trigger a refresh once the gap is large enough. Example: with
         * lastRefreshTime 0 and a time of 25000, refreshIfDue(20000) refreshes and stores 25000;
         * at 40000 it does not.
         */
        private void refreshIfDue(long minInterval) {
            long mininterval = (minInterval < 2000) ? 2000 : minInterval;
            long currentTime = StorageInfo.getElapsedRealtime();
            if (Math.abs(currentTime - lastRefreshTime) > mininterval) {
                lastRefreshTime = currentTime;
                refreshState();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception in handling the broadcast is logged through RoMonitor and not thrown
            // out of the receiver callback.
            try {
                String action = intent.getAction();
                // Broadcasts that arrive while powerState is in any other state are dropped, and
                // lastRefreshTime is left unchanged.
                if (powerState.getState() == LifecycleStateMachine.State.ACTIVE) {
                    if (action != null
                            && action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                        // 20000 is above the 2000 floor in refreshIfDue, so it is used as the
                        // interval unchanged.
                        refreshIfDue(20000);
                    }
                }
            } catch (Exception ex) {
                RoMonitor.logException(ex);
            }
        }
    }

    /**
     * A single receiver instance, registered by the constructor on SDK 23 and above.
     */
    private final BatteryChangeReceiver receiver = new BatteryChangeReceiver();
    private Context context;
    /**
     * Delivers onScreenOn and onScreenOff to this object once registerBatteryListener has added it
     * as a listener.
     */
    private final ScreenStateMonitor batteryMonitor;
    private LifecycleHandler powerState;
    /**
     * Handle of the pending five-second refresh. It stays null until the first scheduleRefresh on
     * an interactive device, and it is not reset after a cancel.
     */
    private Cancellable scheduledTask;

    BatteryAwareMonitor(Context ctx, LifecycleHandler powerState) {
        this.context = ctx;
        this.batteryMonitor = new ScreenStateMonitor(ctx);
        this.powerState = powerState;
        // Below SDK 23 the object is built but nothing is registered, so only onFirstListenerAdded
        // can still lead to a refresh.
        if (ServiceRegistry.getSdkVersion() < 23)
            return;
        registerBatteryReceiver();
        registerBatteryListener();
    }

    /**
     * The two checks are independent. When shouldPause is true, listeners get onStart through
     * notifyPaused and any pending scheduled refresh is cancelled. When shouldResume is true,
     * listeners get onStop through notifyResumed. If both are true, both notifications go out in
     * that order.
     */
    private void refreshState() {
        if (RoMonitor.getLocationProvider().shouldPause()) {
            notifyPaused();
            cancelRefresh();
        }
        if (RoMonitor.getLocationProvider().shouldResume()) {
            notifyResumed();
        }
    }

    private void notifyResumed() {
        // The listener list is cast to SpeedListener, so each registered listener must implement
        // it or this loop throws ClassCastException.
        for (SpeedListener pauseRequester : (List<SpeedListener>) getListeners()) {
            pauseRequester.onStop();
        }
    }

    private void notifyPaused() {
        for (SpeedListener pauseRequester : (List<SpeedListener>) getListeners()) {
            pauseRequester.onStart();
        }
    }

    private void registerBatteryReceiver() {
        final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The receiver is registered on the context passed to the constructor.
        context.registerReceiver(receiver, ifilter);
    }

    private void registerBatteryListener() {
        batteryMonitor.addListener(this);
    }

    private void scheduleRefresh() {
        // When the device is not interactive, nothing is scheduled and scheduledTask keeps its
        // earlier value.
        if (ServiceRegistry.getSimInfoProvider().isInteractive()) {
            // Runs refreshState once, five seconds later, on the main scheduler, and only while the
            // device is interactive.
            scheduledTask = Schedulers.mainScheduler().schedule(5, TimeUnit.SECONDS, this::refreshState);
        }
    }

    private void cancelRefresh() {
        // The null check covers the case where no refresh has ever been scheduled.
        if (scheduledTask != null) {
            scheduledTask.cancel();
        }
    }

    @Override
    public void onScreenOff(ScreenStateMonitor.ScreenState prevState) {
        // Turning the screen off drops any refresh that is still waiting out its five-second
        // delay.
        cancelRefresh();
    }

    @Override
    public void onScreenOn(ScreenStateMonitor.ScreenState prevState) {
        // A refresh is scheduled on screen-on only if the location provider is not already asking
        // for a pause.
        if (!RoMonitor.getLocationProvider().shouldPause()) {
            scheduleRefresh();
        }
    }

    @Override
    public void onFirstListenerAdded() {
        // Adding the first listener schedules one delayed refresh, without the shouldPause check
        // that onScreenOn applies.
        scheduleRefresh();
    }

    @Override
    public void onLastListenerRemoved() {
        // With no listeners left, the pending refresh is cancelled. Battery broadcasts can still
        // reach refreshIfDue.
        cancelRefresh();
    }
}
