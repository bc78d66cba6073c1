/*
 * Tracks whether the application has a started activity and reports transitions to
 * ForegroundListeners. The first-listener hook registers for activity lifecycle callbacks,
 * retrying every 200 ms until the Application is available, and seeds the flag from the
 * running-process list. After that, started and stopped activities are counted by hash code. The
 * first start fires onForeground, and an empty list after a stop fires onBackground. New listeners
 * are told the current flag as soon as they register.
 */
package app.monitor.events;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import app.compat.ServiceRegistry;
import app.scheduling.Schedulers;

import com.ixvoza.ixnebex.runtime.IxneBexService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

class ForegroundTracker extends ObservableBase implements Application.ActivityLifecycleCallbacks {

    private boolean foreground = false;

    /**
     * Hash codes of started activities; activities restarting for a configuration change are
     * neither added nor removed, so a rotation keeps the count steady.
     */
    final List activities = new ArrayList();

    ForegroundTracker() {
        tag += this.getClass().getName();
    }

    private Application getApplication() {
        return IxneBexService.getApplicationFromService();
    }

    /**
     * Activities started before registration are never seen, so the initial state comes from the
     * process list: foreground becomes true only if the entry matching the package name has
     * importance exactly 100, and stays unchanged when no entry matches.
     */
    private void updateForegroundState() {
        List<ActivityManager.RunningAppProcessInfo> procs = ServiceRegistry.getAppInfoProvider().getRunningAppProcesses();
        String currentProcess = com.tm.monitoring.RoMonitor.getAppPackageName();
        for (ActivityManager.RunningAppProcessInfo proc : procs) {
            if (proc.processName.equals(currentProcess)) {
                foreground = (proc.importance == 100);
                break;
            }
        }
    }

    private synchronized void notifyBackground() {
        List<ForegroundListener> listeners = getListeners();
        for (ForegroundListener listener : listeners) {
            listener.onBackground();
        }
    }

    private synchronized void notifyForeground() {
        List<ForegroundListener> listeners = getListeners();
        for (ForegroundListener listener : listeners) {
            listener.onForeground();
        }
    }

    /**
     * Reschedules itself on the event scheduler every 200 ms for as long as the Application is
     * null.
     */
    private void registerCallbacks() {
        if (getApplication() != null) {
            getApplication().registerActivityLifecycleCallbacks(this);
            updateForegroundState();
        } else {
            Runnable registrar = () -> registerCallbacks();
            Schedulers.eventScheduler().schedule(200L, TimeUnit.MILLISECONDS, registrar);
        }
    }

    @Override
    public void addListener(Object listener) {
        addListener((ForegroundListener) listener);
    }

    @Override
    public void onFirstListenerAdded() {
        activities.clear();
        registerCallbacks();
    }

    @Override
    public void onLastListenerRemoved() {
        if (getApplication() != null) {
            getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // nothing to do
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!activity.isChangingConfigurations()) {
            activities.add(activity.hashCode());
        }
        // The foreground event fires whenever the list holds exactly one entry after a start,
        // which covers the step from zero to one started activity.
        if (activities.size() == 1) {
            foreground = true;
            notifyForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!activity.isChangingConfigurations()) {
            // Integer.valueOf makes remove match by value; the int overload remove(int) would
            // treat the hash code as an index.
            activities.remove(Integer.valueOf(activity.hashCode()));
        }
        if (activities.isEmpty()) {
            foreground = false;
            notifyBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // nothing to do
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // nothing to do
    }

    // Registers the listener and immediately reports the current foreground state to it
    public synchronized void addListener(final ForegroundListener listener) {
        super.addListener(listener);
        if (foreground) {
            listener.onForeground();
        } else {
            listener.onBackground();
        }
    }
}
