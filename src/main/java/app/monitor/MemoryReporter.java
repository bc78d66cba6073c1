/*
 * Keeps running min, max and mean figures for this process's total PSS, private dirty and shared
 * dirty memory, and writes them as a nested JSON object. Each update call asks the registered
 * process-info source for this process's Debug.MemoryInfo, sums the three totals over the returned
 * array and adds one sample to each MemoryStats. serialize reads the accumulated values. With no
 * source registered the array is empty, so zeros are added as samples. Exceptions while sampling
 * are logged and not rethrown.
 */
package app.monitor;

import android.os.Debug;

import app.compat.ServiceRegistry;

import com.tm.monitoring.RoMonitor;

import json.JsonBuilder;
import json.JsonSerializable;

import platform.api.ProcessInfoSource;

public class MemoryReporter implements JsonSerializable {

    private final MemoryStats pssStats = new MemoryStats();
    private final MemoryStats privateDirtyStats = new MemoryStats();
    private final MemoryStats sharedDirtyStats = new MemoryStats();

    /**
     * Running statistics for one memory measure, in the kilobyte units Debug.MemoryInfo totals
     * use.
     */
    public class MemoryStats implements JsonSerializable {
        int min = 0;
        int max = 0;
        int average = 0;
        int count = 0;

        @Override
        public void serialize(JsonBuilder builder) {
            // count is not written, only min, max and avg.
            builder.put("min", min)
                    .put("max", max).put("avg", average);
        }


        public int getAverage() {
            return average;
        }

        void addSample(int value) {
            // A min of zero is read as no minimum yet, so the first sample, and any sample after a
            // zero, is stored directly.
            min = min == 0 ? value : Math.min(min, value);
            max = Math.max(max, value);
            average = updateAverage(value);
        }

        private int updateAverage(double value) {
            count += 1;
            // Incremental mean, rounded at every step: with average 100 and count 1, a sample of
            // 200 gives 100*(1/2)+200/2 = 150, and a later 151 gives 150*(2/3)+151/3 = 150.33,
            // stored as 150.
            return (int) Math.round(average * ((double) (count - 1) / count) + (value / count));
        }
    }

    @Override
    public void serialize(JsonBuilder builder) {

        JsonBuilder memObject = new JsonBuilder()
                .put("v", 2)
                .putSerializable("pss", pssStats)
                .putSerializable("pd", privateDirtyStats)
                .putSerializable("sd", sharedDirtyStats);
        builder.putObject("mem", memObject);
    }

    public MemoryStats getPrivateDirtyStats() {
        return privateDirtyStats;
    }

    public MemoryStats getPssStats() {
        return pssStats;
    }

    public MemoryStats getSharedDirtyStats() {
        return sharedDirtyStats;
    }

    public void update() {
        try {
            int totalPrivateDirty = 0;
            int totalSharedDirty = 0;
            int totalPss = 0;
            ProcessInfoSource m = ServiceRegistry.getAppInfoProvider();
            // Only this process's pid is queried; without a provider the loop below adds nothing.
            Debug.MemoryInfo[] memoryInfoArray = m != null ?
                    m.getProcessMemoryInfo(new int[]{android.os.Process.myPid()}) :
                    new Debug.MemoryInfo[0];
            for (Debug.MemoryInfo memoryInfo : memoryInfoArray) {
                totalPrivateDirty += memoryInfo.getTotalPrivateDirty();
                totalSharedDirty += memoryInfo.getTotalSharedDirty();
                totalPss += memoryInfo.getTotalPss();
            }
            pssStats.addSample(totalPss);
            privateDirtyStats.addSample(totalPrivateDirty);
            sharedDirtyStats.addSample(totalSharedDirty);
        } catch (Exception ex) {
            RoMonitor.logException(ex);
        }
    }


}
