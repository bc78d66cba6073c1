/*
 * Base for speed tests that checks configuration, remote heartbeat and location permission before
 * a run, then runs the test on the handler thread. startTest checks the prerequisites, clears the
 * stopped flag and posts message 9999 to its own Handler. handleMessage receives that message and
 * calls onTestRun, which subclasses override. Problems reach the subclass through reportState,
 * either from the prerequisite check or from a skip reason carried in a Bundle. logDebug writes to
 * the SDK log and keeps a timestamped copy in eventLog.
 */
package speedtest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tm.monitoring.RoMonitor;
import com.tm.util.SdkInitializer;

import monitoring.log.LogEntry;
import monitoring.log.SpeedTestLog;

import ixnebex.IxneBexContext;
import ixnebex.IxneBexException;

import app.measurement.SpeedTestConfig;
import app.measurement.SpeedTestRunner;

import netinfo.StorageInfo;

import speedtest.SpeedTestListener.ErrorReason;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseSpeedTest implements Handler.Callback {

    public static final Companion Companion = new Companion();


    /**
     * Bound to the looper of the thread that builds the test, because new Handler(callback) takes
     * the current thread's looper.
     */
    private final Handler handler;

    /**
     * Gets one LogEntry per logDebug call while SDK logging is enabled.
     */
    public final SpeedTestLog eventLog;


    private Context context;

    public boolean paused;

    protected SpeedTestConfig stConfig;

    /**
     * Set by stop and cleared only by a successful startTest.
     */
    public boolean stopped;

    protected BaseSpeedTest(Context context, SpeedTestConfig stConfig) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(stConfig, "stConfig");
        this.handler = new Handler(this);
        this.eventLog = new SpeedTestLog();
        // Construction fails with IxneBexException unless RoMonitor is already initialized.
        if (RoMonitor.getInstance() == null) {
            throw new IxneBexException("IxneBex is not initialized!");
        } else {
            this.context = context;
            this.stConfig = stConfig;
        }
    }

    /*
     * Branch conditions:
     * - isEnabledByConfig() == false
     *   -> reportState(DATA_COLLECTION_INACTIVE)
     *   -> return false
     * - isEnabledByConfig() == true && isHeartbeat() == true
     *   -> reportState(DEACTIVATED_REMOTELY)
     *   -> return false
     * - isEnabledByConfig() == true && isHeartbeat() == false && !hasRequiredPermissions()
     *   -> reportState(MISSING_PERMISSIONS)
     *   -> return false
     * - isEnabledByConfig() == true && isHeartbeat() == false && hasRequiredPermissions()
     *   -> return true
     */
    private final boolean checkPrerequisites() {
        if (!IxneBexContext.Companion.isEnabledByConfig()) {
            reportState(ErrorReason.DATA_COLLECTION_INACTIVE);
            return false;
        } else if (IxneBexContext.Companion.isHeartbeat()) {
            reportState(ErrorReason.DEACTIVATED_REMOTELY);
            return false;
        } else if (hasRequiredPermissions()) {
            return true;
        } else {
            reportState(ErrorReason.MISSING_PERMISSIONS);
            return false;
        }
    }

    protected void stop() {
        this.stopped = true;
        IxneBexContext.Companion.isHeartbeat();
    }

    protected final boolean hasRequiredPermissions() {
        // Either fine or coarse location is enough to pass the permission check.
        return RoMonitor.getLocationProvider().hasFineLocation() || RoMonitor.getLocationProvider().hasCoarseLocation();
    }

    protected abstract void reportState(ErrorReason reasonCode);

    /**
     * Example: logDebug("rtt", 12, "ok") logs "rtt: extras = [12, ok]" and stores "extras = [12,
     * ok]" with the current time. It does nothing while SDK logging is disabled, and any exception
     * is reported rather than thrown.
     */
    public final void logDebug(String message, Object... extras) {
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(extras, "extras");
        if (SdkInitializer.isEnabled()) {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("extras = [");
                int length = extras.length;
                for (int i = 0; i < length; i++) {
                    builder.append(extras[i]);
                    // The separator goes only between items, so the last item has no trailing
                    // comma.
                    if (i < extras.length - 1) {
                        builder.append(", ");
                    }
                }
                builder.append("]");
                SdkInitializer.SdkLog.LogCategory logCategory = SdkInitializer.SdkLog.LogCategory.SPEEDTEST;
                SdkInitializer.SdkLog.log(logCategory, message + ": " + ((Object) builder));
                SpeedTestLog eventlog = this.eventLog;
                long monotonicTime = StorageInfo.getCurrentTimeMillis();
                String extrasText = builder.toString();
                Intrinsics.checkNotNullExpressionValue(extrasText, "toString(...)");
                eventlog.add(new LogEntry(monotonicTime, message, extrasText));
            } catch (Exception exception) {
                RoMonitor.logException(exception);
            }
        }
    }

    protected void onTestRun() {
    }

    /**
     * Bundles without the skippedReason key are ignored; otherwise fromCode maps the int code to
     * an ErrorReason.
     */
    protected final void handleSkipReason(Bundle eventDetails) {
        Intrinsics.checkNotNullParameter(eventDetails, "eventDetails");
        if (eventDetails.containsKey("skippedReason")) {
            ErrorReason.Companion companion = ErrorReason.Companion;
            reportState(companion.fromCode(eventDetails.getInt("skippedReason")));
        }
    }

    /*
     * Guard: checkPrerequisites() must be true; on failure it has already
     * called reportState(...) and false is returned.
     * On success: stopped = false, message 9999 is posted to the handler
     * (which then calls onTestRun()) and true is returned.
     */
    protected boolean startTest() {
        if (!checkPrerequisites()) {
            return false;
        }
        this.stopped = false;
        // 9999 is the only what value that handleMessage acts on.
        Message run_message = this.handler.obtainMessage(9999);
        run_message.sendToTarget();
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        try {
            // While a heartbeat is reported, the queued run is dropped: onTestRun is not called
            // and the message is not posted again.
            if (IxneBexContext.Companion.isHeartbeat()) {
                return false;
            }
            if (msg.what == 9999) {
                onTestRun();
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        // Returning false in every case lets the Handler also run its own handleMessage.
        return false;
    }

    public static final class Companion {

        /**
         * Returns the configuration copy from SpeedTestRunner and rejects a null result.
         */
        public final SpeedTestConfig getConfig() {
            SpeedTestConfig copyConfig = SpeedTestRunner.copyConfig();
            Intrinsics.checkNotNullExpressionValue(copyConfig, "getStConfigurationInstance(...)");
            return copyConfig;
        }
    }
}
