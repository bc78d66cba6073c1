package app.device;

import android.view.Display;

import app.compat.ServiceRegistry;
import app.monitor.events.ScreenStateMonitor;
import app.store.AppPrefs;
import com.tm.monitoring.RoMonitor;
import platform.api.PowerAccess;
import kotlin.jvm.internal.Intrinsics;

public final class ScreenStateHelper {
    /**
     * This is null until record is first called. Being static, it is shared by all callers.
     */
    private static ScreenStateMonitor.ScreenState cachedState;
    public static final ScreenStateHelper instance = new ScreenStateHelper();

    private ScreenStateHelper() {
    }

    public static final String getResolution() {
        Display display = ServiceRegistry.Companion.getVpnProvider().getDefaultDisplay();
        if (display != null) {
            // Width and height are joined with '#', for example 1080#2400. The method returns an
            // empty string when there is no display.
            String resolution = display.getWidth() + "#" + display.getHeight();
            if (resolution != null) {
                return resolution;
            }
        }
        return "";
    }

    private final boolean isInteractive(PowerAccess power) {
        return power.isInteractive();
    }

    private final boolean isScreenOnFallback() {
        boolean isScreenOn;
        try {
            ServiceRegistry.Companion companion = ServiceRegistry.Companion;
            PowerAccess powerManager = companion.getSimInfoProvider();
            // At SDK 20 and above the interactive check is used; below that, the idle check is
            // used.
            if (companion.getSdkVersion() >= 20) {
                isScreenOn = isInteractive(powerManager);
            } else {
                isScreenOn = powerManager.isDeviceIdle();
            }
            return isScreenOn;
        } catch (Exception e) {
            RoMonitor.logException(e);
            return false;
        }
    }

    /**
     * Reads the code stored through AppPrefs rather than cachedState.
     */
    public final boolean isScreenOn() {
        return AppPrefs.getDisplayState() == ScreenStateMonitor.ScreenState.STATE_ON.getCode();
    }

    public final boolean isInteractive() {
        ScreenStateMonitor.ScreenState screenState = cachedState;
        if (screenState != null) {
            return screenState == ScreenStateMonitor.ScreenState.STATE_ON;
        }
        // Used only when record has never run. Returns false if the power query throws.
        return isScreenOnFallback();
    }

    public final void record(ScreenStateMonitor.ScreenState newState) {
        Intrinsics.checkNotNullParameter(newState, "newState");
        // The cache and the stored code are updated together, so isScreenOn and isInteractive
        // agree after any record.
        cachedState = newState;
        AppPrefs.setDisplayState(newState.getCode());
    }
}
