package platform.api;

import android.os.Debug;

import java.util.List;

/**
 * Process, task, service and memory queries grouped behind one interface.
 */
public interface ProcessInfoSource {
    List getRecentTasks(int maxNum, int flags);
    boolean isLowMemory();
    Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids);
    /**
     * ActivityManager.RunningAppProcessInfo of the running app processes.
     */
    List getRunningAppProcesses();
    boolean isBackgroundRestricted();
    /**
     * ActivityManager.RunningServiceInfo of at most maxNum running services.
     */
    List getRunningServices(int maxNum);
    boolean isMemoryTrimmed();
}
