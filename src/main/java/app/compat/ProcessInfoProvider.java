package app.compat;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.tm.monitoring.RoMonitor;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import platform.api.ProcessInfoSource;

/**
 * ActivityManager wrapper for process, service, task and memory queries. The manager is looked up
 * on first use; without it the queries give empty results and false.
 */
public final class ProcessInfoProvider implements ProcessInfoSource {
    private final Context context;
    private ActivityManager activityManager;

    public ProcessInfoProvider(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    private ActivityManager getActivityManager() {
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return activityManager;
    }

    /**
     * Since API 21 only the caller's own tasks are returned.
     */
    @Override
    @SuppressWarnings("deprecation")
    public List getRecentTasks(int maxNum, int flags) {
        ActivityManager manager = getActivityManager();
        if (manager == null) {
            return new ArrayList();
        }
        try {
            return manager.getRecentTasks(maxNum, flags);
        } catch (Exception e) {
            RoMonitor.logException(e);
            return new ArrayList();
        }
    }

    /**
     * True while the system considers itself low on memory.
     */
    @Override
    public boolean isLowMemory() {
        ActivityManager manager = getActivityManager();
        if (manager == null) {
            return false;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        return memoryInfo.lowMemory;
    }

    @Override
    public Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        ActivityManager manager = getActivityManager();
        if (manager == null) {
            return new Debug.MemoryInfo[0];
        }
        Debug.MemoryInfo[] info = manager.getProcessMemoryInfo(pids);
        return info != null ? info : new Debug.MemoryInfo[0];
    }

    @Override
    public List getRunningAppProcesses() {
        ActivityManager manager = getActivityManager();
        List processes = manager != null ? manager.getRunningAppProcesses() : null;
        return processes != null ? processes : new ArrayList();
    }

    /**
     * True when the user restricted the app's background activity (API 28+).
     */
    @Override
    public boolean isBackgroundRestricted() {
        ActivityManager manager = getActivityManager();
        return manager != null && Build.VERSION.SDK_INT >= 28 && manager.isBackgroundRestricted();
    }

    /**
     * Since API 26 only the caller's own services are returned.
     */
    @Override
    @SuppressWarnings("deprecation")
    public List getRunningServices(int maxNum) {
        ActivityManager manager = getActivityManager();
        if (manager == null) {
            return new ArrayList();
        }
        try {
            return manager.getRunningServices(maxNum);
        } catch (Exception e) {
            RoMonitor.logException(e);
            return new ArrayList();
        }
    }

    /**
     * True when the system last asked this process to trim memory (trim level above 0).
     */
    @Override
    public boolean isMemoryTrimmed() {
        ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(state);
        return state.lastTrimLevel > 0;
    }
}
