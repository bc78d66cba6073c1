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
    List getRunningServices();
    boolean isBackgroundRestricted();
    List getProcessesForUid(int uid);
    boolean isMemoryTrimmed();
}
