package ixnebex;

import android.content.Context;

import app.config.ConfigLoader;
import app.config.CoreConfig;
import app.compat.ServiceRegistry;
import app.store.AutoTestSettings;
import app.store.RandomIdStore;
import com.tm.monitoring.RoMonitor;
import com.tm.util.AppPermissionChecker;
import com.tm.util.OptInOutHandler;
import com.tm.util.Preconditions;
import com.tm.util.SdkInitializer;
import config.PermissionChecker;
import lifecycle.LifecycleHandler;
import lifecycle.LifecycleStateMachine;
import monitoring.log.ApiCallTracker;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Entry point of the IxneBex SDK.
 */
public final class IxneBexContext
{
    /**
     * Instance side of the static API. Most calls catch exceptions, report them through RoMonitor
     * and return a fallback value.
     */
    public static final class Api
    {

        /**
         * Returns false without touching the setting when permissions are absent or not ready, or
         * when anything throws. The call and its duration are logged in every case.
         */
        private boolean applyAutoSpeedTest(boolean optInStatus, String funcName)
        {
            long time = ApiCallTracker.Companion.getElapsed();
            boolean status;
            try
            {
                if (RoMonitor.getPermissions() != null && RoMonitor.getPermissions().isSpeedtestAuto())
                {
                    AutoTestSettings.INSTANCE.setAutoTestOptIn(optInStatus);

                    status = true;
                }
                else
                {
                    status = false;
                }
            }
            catch (Exception e)
            {
                RoMonitor.logException(e);
                status = false;
            }
            finally
            {
                ApiCallTracker.Companion.logWithEnd("IxneBexContext", funcName, time, ApiCallTracker.Companion.getElapsed());
            }
            return status;
        }

        /**
         * Disables the automatic speed test.
         *
         * @return true if setting has been changed successfully
         */
        public final boolean disableAutoSpeedTest()
        {
            return applyAutoSpeedTest(false, "disableAutoSpeedTest");
        }

        /**
         * Enables the automatic speed test.
         *
         * @return true if setting has been changed successfully
         */
        public final boolean enableAutoSpeedTest()
        {
            return applyAutoSpeedTest(true, "enableAutoSpeedTest");
        }

        /**
         * Returns the user identifier associated to this instance.
         *
         * @return the user identifier, or null in HEARTBEAT state or if it
         * could not be read.
         */
        public final String getUserId()
        {
            // HEARTBEAT is checked before timing starts, so this early return is not logged.
            if (isHeartbeat())
                return null;

            long time = ApiCallTracker.Companion.getElapsed();
            try
            {
                return RandomIdStore.getSecondaryRandomId();
            }
            catch (Exception e)
            {
                RoMonitor.logException(e);
                return null;
            }
            finally
            {
                ApiCallTracker.Companion.logWithEnd("IxneBexContext", "getUserID", time, ApiCallTracker.Companion.getElapsed());
            }
        }

        /**
         * Returns whether automatic speed tests are enabled.
         *
         * @return true if automatic speed tests are enabled and false otherwise
         */
        public final boolean isAutoSpeedTestEnabled()
        {
            return AutoTestSettings.INSTANCE.hasAutoTestOptIn2();
        }

        /**
         * Checks whether the SDK is in the ACTIVE state.
         *
         * @return true if SDK is in an ACTIVE state; false otherwise.
         */
        public final boolean isActive()
        {
            try
            {
                LifecycleHandler stateHandler = RoMonitor.getStateMachine();
                // A missing state machine compares null against ACTIVE and gives false.
                return (stateHandler != null ? stateHandler.getState() : null) ==
                        LifecycleStateMachine.State.ACTIVE;
            }
            catch (Exception e)
            {
                RoMonitor.logException(e);
                return false;
            }
        }

        /**
         * Checks whether the SDK is in the HEARTBEAT state.
         *
         * @return true if SDK is in HEARTBEAT state; false otherwise.
         */
        public final boolean isHeartbeat()
        {
            try
            {
                LifecycleHandler stateHandler = RoMonitor.getStateMachine();
                return (stateHandler != null ? stateHandler.getState() : null) ==
                        LifecycleStateMachine.State.HEARTBEAT;
            }
            catch (Exception e)
            {
                RoMonitor.logException(e);
                return false;
            }
        }

        /**
         * Returns whether the SDK is enabled by the configuration.
         *
         * @return true if the SDK is enabled; false otherwise or on error
         */
        public final boolean isEnabledByConfig()
        {
            try
            {
                return OptInOutHandler.Companion.isOptedIn();
            }
            catch (Exception e)
            {
                RoMonitor.logException(e);
                return false;
            }
        }

        /**
         * Checks whether personalization is active.
         *
         * @return true if personalization is defined; false in HEARTBEAT state
         * or on error.
         */
        public final boolean isPersonalized()
        {
            // As in getUserId, the HEARTBEAT return happens before timing and is not logged.
            if (isHeartbeat())
                return false;

            long time = ApiCallTracker.Companion.getElapsed();
            try
            {
                return RoMonitor.isUserTracking();
            }
            catch (Exception e)
            {
                RoMonitor.logException(e);
                return false;
            }
            finally
            {
                ApiCallTracker.Companion.logWithEnd("IxneBexContext", "isPersonalized", time, ApiCallTracker.Companion.getElapsed());
            }
        }

        public final void reportException(Exception exception)
        {
            RoMonitor.logException(exception);
        }

        /**
         * Requests a reset of the user_id.
         * <p>
         * The provided callback will be called with {@link UserIdResetListener.ResetResult#DISABLED_REMOTELY}
         * if the SDK is in HEARTBEAT state.
         * <p>
         * The provided callback will be called with {@link UserIdResetListener.ResetResult#PERSONALIZED}
         * if personalization is active.
         * <p>
         * The provided callback will be called with {@link UserIdResetListener.ResetResult#INACTIVE}
         * if the SDK is not in an active state.
         *
         * @param listener the callback
         */
        public final void resetUserId(UserIdResetListener listener)
        {
            // The call is logged before the null check, so a null listener is still recorded.
            long time = ApiCallTracker.Companion.getElapsed();
            ApiCallTracker.Companion.logSimple("IxneBexContext", "resetUserID", time);

            Preconditions.requireNonNull(listener, "listener");

            // The order is heartbeat, then personalized, then inactive. The first match ends the
            // call with a single onResult. Only an active, unpersonalized SDK passes the listener
            // on to the monitor.
            if (isHeartbeat())
            {
                listener.onResult(UserIdResetListener.ResetResult.DISABLED_REMOTELY);
                return;
            }
            if (isPersonalized())
            {
                listener.onResult(UserIdResetListener.ResetResult.PERSONALIZED);
                return;
            }
            if (!isActive())
            {
                listener.onResult(UserIdResetListener.ResetResult.INACTIVE);
                return;
            }
            RoMonitor monitor = RoMonitor.getInstance();
            if (monitor != null)
            {
                monitor.requestState(listener);
            }
            else
            {
                listener.onResult(UserIdResetListener.ResetResult.INACTIVE);
            }
        }

        /**
         * Submits a request to the SDK in order to start monitoring 
         * network traffic (if not already ongoing). 
         * See {@link StateListener} for details on the different states.
         *
         * @param stateListener represents the listener with the implementation
         *                      of the callback method when SDK gets started, 
         *                      i.e. successfully goes to an active state
         */
        public final void startMonitoring(StateListener stateListener)
        {
            long time = ApiCallTracker.Companion.getElapsed();
            ApiCallTracker.Companion.logSimple("IxneBexContext", "start", time);
            
            Preconditions.requireNonNull(stateListener, "stateListener");
            LifecycleHandler stateHandler = RoMonitor.getStateMachine();

            // Without a state machine the SDK counts as not started, so collection is run.
            if (stateHandler != null ? stateHandler.isActive() : false)
            {
            	stateListener.onAlreadyStarted();
            }
            else
            {
            	RoMonitor.getInstance().runCollection(stateListener);
            }
        }

        /**
         * Submits a request to the SDK in order to stop monitoring 
         * network traffic (if not already stopped). 
         * See {@link StateListener} for details on the different states.
         *
         * @param stateListener represents the listener with the implementation
         *                      of the callback method when SDK gets stopped
         */
        public final void stopMonitoring(StateListener stateListener)
        {
            long time = ApiCallTracker.Companion.getElapsed();
            ApiCallTracker.Companion.logSimple("IxneBexContext", "stop", time);

            Preconditions.requireNonNull(stateListener, "stateListener");
            LifecycleHandler stateHandler = RoMonitor.getStateMachine();

            // Without a state machine the SDK counts as stopped, and the listener gets
            // onAlreadyStopped.
            if (stateHandler != null ? !stateHandler.isActive() : true)
            {
            	stateListener.onAlreadyStopped();
            }
            else
            {
            	RoMonitor.getInstance().runFinalCollection(stateListener);
            }
        }

        private Api()
        {
        }
    }

    public static final class Permissions
    {
        public static final Permissions instance = new Permissions();

        private Permissions() {}

        /**
         * Returns null on error; an empty array means nothing is missing.
         */
        public static final String[] getRequiredPermissionsNotGranted()
        {
            long time = ApiCallTracker.Companion.getElapsed();
            try
            {
                List permissions = RoMonitor.getLocationProvider().getMissingPermissions();
                Objects.requireNonNull(permissions);
                return (String[]) ((Collection)permissions).toArray(new String[0]);
            }
            catch (Exception e)
            {
                RoMonitor.logException(e);
                return null;
            }
            finally
            {
                ApiCallTracker.Companion.logWithEnd("IxneBex.Permissions", "getRequiredPermissionsNotGranted", time, ApiCallTracker.Companion.getElapsed());
            }
        }

        /**
         * Returns GRANTED whenever no runtime permission is needed. Otherwise the permission must
         * be both declared and requestable, or MISSING_MANIFEST_DECLARATION is returned.
         */
        public static final PermissionState getPermissionState()
        {
            PermissionState state;
            if (needsRuntimePermissions())
            {
                PermissionChecker checker = RoMonitor.getLocationProvider();
                if (checker.isDeclared() && checker.isRequestable())
                {
                    state = !checker.isGranted()
                            ? PermissionState.PERMISSION_NOT_GRANTED
                            : PermissionState.GRANTED;
                }
                else
                {
                    state = PermissionState.MISSING_MANIFEST_DECLARATION;
                }
            }
            else
            {
                state = PermissionState.GRANTED;
            }

            return state;
        }

        /**
         * Below 23 this is never true. From 24 it is true whenever the permission is not granted.
         * At exactly 23 it is true only when the permission is not granted and canRequest(true)
         * agrees.
         */
        public static final boolean needsRuntimePermissions()
        {
            int sdkInt = ServiceRegistry.Companion.getSdkVersion();
            if (sdkInt < 23)
            {
                return false;
            }

            boolean granted = RoMonitor.getLocationProvider().isGranted();
            if (sdkInt >= 24 && !granted)
            {
                return true;
            }

            return !granted && RoMonitor.getLocationProvider().canRequest(true);
        }

        public static enum PermissionState
        {
            GRANTED,
            MISSING_MANIFEST_DECLARATION,
            PERMISSION_NOT_GRANTED;
        }
    }

    /**
     * Receives the outcome of a user_id reset request.
     */
    public interface UserIdResetListener
    {
        enum ResetResult { SUCCESS, DISABLED_REMOTELY, PERSONALIZED, INACTIVE }

        /**
         * Called with the result of the user_id reset request
         *
         * @param result the status of user_id request
         */
        void onResult(ResetResult result);

        /**
         * Called if an error happened during user_id reset
         *
         * @param errorMessage : error cause
         */
        void onError(String errorMessage);
    }

    /**
     * Shared Api instance that the static methods forward to.
     */
    public static final Api companion = new Api();
    public static final Api Companion = companion;

    public static enum Environment
    {
        PRE_PRODUCTION,
        PRODUCTION;
    }

    /**
     * Both arguments are required. A failed config load throws IxneBexException naming the
     * environment, and the call duration is logged in the finally block even on failure.
     */
    public IxneBexContext(Context context, Environment environment)
    {
        long start = ApiCallTracker.Companion.getElapsed();
        try
        {
            Preconditions.requireNonNull(context, "context");
            Preconditions.requireNonNull(environment, "environment");
            // Holds for both constants; the default case below only serves values beyond these
            // two.
            CoreConfig config = (environment == Environment.PRE_PRODUCTION || environment == Environment.PRODUCTION)
                    ? ConfigLoader.load(context, environment) : null;

            if (config == null)
            {
                switch(environment)
                {
                    case PRE_PRODUCTION:
                    {
                        String message = "Invalid IxneBex initialization for PRE_PRODUCTION environment, " +
                                "please verify that your app's package name and debug build settings are " +
                                "in line with the pre-prod initialization policies.";
                        throw new IxneBexException(message);
                    }
                    case PRODUCTION:
                    {
                        String message = "Invalid IxneBex initialization for PRODUCTION environment, " +
                                "please set your app's PlayStore package name in your build environment.";
                        throw new IxneBexException(message);
                    }
                    default:
                    {
                        String message = "Invalid IxneBex initialization, please choose a proper environment.";
                        throw new IxneBexException(message);
                    }
                }
            }
            else
            {
            	RoMonitor.create(context, config);
            }
        }
        finally
        {
            ApiCallTracker.Companion.logWithEnd("IxneBexContext", "IxneBexContext", start, ApiCallTracker.Companion.getElapsed());
        }
    }

    public static final String getUserId()
    {
        return companion.getUserId();
    }

    /**
     * The result reported once a user_id reset has been carried out.
     */
    public static final UserIdResetListener.ResetResult getResult()
    {
        return UserIdResetListener.ResetResult.SUCCESS;
    }

    public static final boolean isHeartbeat()
    {
        return companion.isHeartbeat();
    }

    public static final boolean isEnabledByConfig()
    {
        return companion.isEnabledByConfig();
    }

    public static final boolean isPersonalized()
    {
        return companion.isPersonalized();
    }

    public static final void reportException(Exception exception)
    {
        companion.reportException(exception);
    }

    public static final void startMonitoring(StateListener stateListener)
    {
        companion.startMonitoring(stateListener);
    }

    /**
     * Turns the automatic speed test off, as Api.disableAutoSpeedTest.
     */
    public static final boolean disable()
    {
        return companion.disableAutoSpeedTest();
    }

    /**
     * Passes the flag to SdkInitializer.init along with the monitor's context.
     */
    public final void setAutoSpeedTest(boolean status)
    {
        SdkInitializer.init(RoMonitor.getContext(), status);
    }

    /**
     * Starts and initializes the SDK.
     */
    public final void init()
    {
        RoMonitor monitor = RoMonitor.getInstance();
        if (monitor == null)
            throw new IxneBexException("Invalid IxneBex initialization.");

        // Verify that service declarations are present in the application Manifest file
        Context context = RoMonitor.getContext();
        if (!AppPermissionChecker.hasRequiredPermissions(context))
        {
            String message = "Missing service declaration(s), Check if all required services are declared in your Manifest file.";

            long time = ApiCallTracker.Companion.getElapsed();
            ApiCallTracker.Companion.logWithExtra("IxneBexContext", "init", "missing service", time);
            throw new IxneBexException(message);
        }
        // missing permissions are only logged
        if (!RoMonitor.getLocationProvider().hasAllPermissions())
        {
            long time = ApiCallTracker.Companion.getElapsed();
            ApiCallTracker.Companion.logWithExtra("IxneBexContext", "init", "missing permission", time);

            String message = "Missing permission declaration(s), Check if all required permissions are declared in your Manifest file.";
            SdkInitializer.SdkLog.log(SdkInitializer.SdkLog.LogCategory.ERROR, message);
        }
        long time = ApiCallTracker.Companion.getElapsed();
        ApiCallTracker.Companion.logSimple("IxneBexContext", "init", time);

        monitor.initialize();
        monitor.resume();
        
        SdkInitializer.logStartupInfo();
    }
}
