/*
 * Turns screen on and off broadcasts into ScreenStateListener calls. The first-listener hook
 * registers the inherited receiver for both actions, and the last-listener hook unregisters it.
 * handleIntent hands each intent with a non-null action to the event scheduler. There
 * handleScreenIntent picks onScreenOn or onScreenOff. notifyScreenState then attaches the default
 * display's state as read at that moment, mapped to ScreenState.
 */
package app.monitor.events;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Display;

import app.compat.ServiceRegistry;
import app.scheduling.Schedulers;
import platform.api.DisplayAccess;

import java.util.List;

public class ScreenStateMonitor extends ReceiverObserver {

    private DisplayAccess displays;

    /**
     * Returns STATE_UNKNOWN when the SDK version is below 20, when no DisplayAccess was obtained,
     * or when the default display is missing.
     */
    private ScreenState currentScreenState() {
        // Display.getState was added in API level 20, which is why that bound is checked before
        // calling it.
        if (ServiceRegistry.getSdkVersion() >= 20 && displays != null) {
            Display display = displays.getDisplay(android.view.Display.DEFAULT_DISPLAY);
            if (display != null) {
                return ScreenState.fromCode(display.getState());
            }
        }
        return ScreenState.STATE_UNKNOWN;
    }

    private void handleScreenIntent(Intent intent) {
        // Other actions are ignored; handleIntent has already rejected null intents and null
        // actions.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            notifyScreenState(true);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            notifyScreenState(false);
        }
    }

    @Override
    public void onFirstListenerAdded() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(intentFilter);
    }

    @Override
    public void onLastListenerRemoved() {
        unregisterReceiver();
    }

    public ScreenStateMonitor(Context context) {
        super(context);
        // displays stays null when the SDK version is below 17, so currentScreenState then always
        // returns STATE_UNKNOWN.
        if (ServiceRegistry.getSdkVersion() >= 17) {
            displays = ServiceRegistry.getAppProvider();
        }
    }

    @Override
    public void handleIntent(Context context, final Intent intent) {
        try {
            if (intent != null && intent.getAction() != null) {
                final ScreenStateMonitor self = this;
                // Listener calls happen in the posted task, so exceptions they throw are not
                // caught by this try.
                Schedulers.eventScheduler().post(() -> self.handleScreenIntent(intent));
            }
        } catch (Exception ex) {
            com.tm.monitoring.RoMonitor.logException(ex);
        }
    }

    protected void notifyScreenState(boolean isOn) {
        List listeners = getListeners();
        // Read once per notification so every listener sees the same state, which may differ from
        // the broadcast if the display changed in between.
        ScreenState screenState = currentScreenState();
        for (Object listener : listeners) {
            ScreenStateListener screenListener = (ScreenStateListener) listener;

            if (isOn) {
                screenListener.onScreenOn(screenState);
            } else {
                screenListener.onScreenOff(screenState);
            }
        }
    }

    /**
     * Mirrors the five Display state constants it names; code keeps the platform value for
     * getCode.
     */
    public enum ScreenState {
        STATE_UNKNOWN(Display.STATE_UNKNOWN),
        STATE_OFF(Display.STATE_OFF),
        STATE_ON(Display.STATE_ON),
        STATE_DOZE(Display.STATE_DOZE),
        STATE_DOZE_SUSPEND(Display.STATE_DOZE_SUSPEND);

        private final int code;

        ScreenState(int displayStateCode) {
            this.code = displayStateCode;
        }

        /**
         * Any code without a matching constant here, including other Display states, returns
         * STATE_UNKNOWN, so the mapping never throws.
         */
        public static ScreenState fromCode(int displayStateCode) {
            switch (displayStateCode) {
                case Display.STATE_OFF:
                    return STATE_OFF;
                case Display.STATE_ON:
                    return STATE_ON;
                case Display.STATE_DOZE:
                    return STATE_DOZE;
                case Display.STATE_DOZE_SUSPEND:
                    return STATE_DOZE_SUSPEND;
                case Display.STATE_UNKNOWN:
                default:
                    return STATE_UNKNOWN;
            }
        }

        public int getCode() {
            return code;
        }
    }
}
