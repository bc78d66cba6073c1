/*
 * Checks which of three fixed packages, each tagged with an OptimizerVendor, are installed, and
 * writes the found ones into a compact text summary. The constructor fills apps, refresh asks the
 * package-state provider from ServiceRegistry about each entry and copies the installed ones into
 * optimizedApps, and appendSummary calls refresh before writing, so each summary reflects the
 * current state. getEntries and isEnabled only read what the last refresh left, so before any
 * refresh they see an empty list. The listed entries are the same objects held in apps, updated in
 * place by refresh.
 */
package app.device;

import app.compat.ServiceRegistry;
import app.pkg2.PackageDetails;
import com.tm.monitoring.RoMonitor;
import platform.api.PackageStateAccess;

import java.util.ArrayList;
import java.util.List;

public class AppOptimizationReporter {

    /**
     * Candidate packages, filled once by the constructor; nothing shown adds to or removes from
     * this list afterwards.
     */
    private List<OptimizedAppEntry> apps = new ArrayList();
    /**
     * Entries found installed by the last refresh; the field is replaced with a new list each time
     * rather than cleared.
     */
    private List<OptimizedAppEntry> optimizedApps = new ArrayList();

    /**
     * The constructor never assigns UNKNOWN to an entry.
     */
    public enum OptimizerVendor {
        SAMSUNG_SMART_MANAGER,
        HUAWEI_SYSTEM_MANAGER,
        UNKNOWN
    }

    /**
     * Non-static inner class, so each entry keeps a reference to its reporter; its package-private
     * fields are written by refresh.
     */
    public class OptimizedAppEntry {
        String packageName;
        OptimizerVendor optimizerVendor;
        /**
         * This stays -1 until refresh finds the package installed.
         */
        int versionCode = -1;
        /**
         * refresh only ever sets this to true; no shown code sets it back.
         */
        boolean installed = false;

        OptimizedAppEntry(String packageName, OptimizerVendor optimizerVendor) {
            this.packageName = packageName;
            this.optimizerVendor = optimizerVendor;
        }

        public OptimizerVendor getOptimizerVendor() {
            return this.optimizerVendor;
        }

        /**
         * Gives, for example, pn{com.huawei.systemmanager}ty{HUAWEI_SYSTEM_MANAGER}vc{-1} before a
         * refresh has found the package; 1024 is only the builder's starting capacity.
         */
        public String describe() {
            return new StringBuilder(1024).append("pn{").append(this.packageName).append("}").append("ty{").append(this.optimizerVendor.toString()).append("}").append("vc{").append(this.versionCode).append("}").toString();
        }
    }

    /**
     * The order of the adds fixes the order in optimizedApps, and so the i0, i1 indices in the
     * summary.
     */
    public AppOptimizationReporter() {
        OptimizerVendor samsung = OptimizerVendor.SAMSUNG_SMART_MANAGER;
        OptimizerVendor huawei = OptimizerVendor.HUAWEI_SYSTEM_MANAGER;
        this.apps.add(new OptimizedAppEntry("com.samsung.android.sm", samsung));
        this.apps.add(new OptimizedAppEntry("com.samsung.android.lool", samsung));
        this.apps.add(new OptimizedAppEntry("com.huawei.systemmanager", huawei));
    }

    public void refresh() {
        // A new list is built on each refresh, so a list returned earlier by getEntries is
        // not changed. If the provider is null, the new list stays empty.
        this.optimizedApps = new ArrayList();
        // Any exception from the registry lookup or the loop is logged, and optimizedApps keeps
        // only the entries added before the failure.
        try {
            PackageStateAccess packageState = ServiceRegistry.getRoamingProvider();
            if (packageState == null) {
                return;
            }
            PackageDetails packageDetails;
            for (OptimizedAppEntry app : this.apps) {
                // Reset on each pass so that details from the previous package can't be credited
                // to this one.
                packageDetails = null;
                try {
                    packageDetails = packageState.getPackageState(app.packageName);
                } catch (Exception e) {
                    // package not installed or not readable
                }
                // The name must match exactly, so details returned for a different package are
                // ignored.
                if (packageDetails != null && packageDetails.getPackageName().equals(app.packageName)) {
                    app.installed = true;
                    app.versionCode = packageDetails.getVersionCode();
                    this.optimizedApps.add(app);
                }
            }
        } catch (Exception e2) {
            RoMonitor.logException(e2);
        }
    }

    public List<OptimizedAppEntry> getEntries() {
        return this.optimizedApps;
    }

    public boolean isEnabled() {
        List<OptimizedAppEntry> list = this.optimizedApps;
        // True only when the last refresh found at least one package; the shown code always
        // assigns a list, so the null branch is never taken.
        return (list == null || list.isEmpty()) ? false : true;
    }

    /**
     * With one package found at version 123 this appends
     * appOpt{i0{pn{com.samsung.android.sm}ty{SAMSUNG_SMART_MANAGER}vc{123}}}; with none found it
     * appends nothing. Every call runs a full refresh.
     */
    public void appendSummary(StringBuilder stringBuilder) {
        refresh();
        if (isEnabled()) {
            stringBuilder.append("appOpt{");
            for (int i = 0; i < this.optimizedApps.size(); i++) {
                stringBuilder.append("i").append(i).append("{");
                stringBuilder.append(this.optimizedApps.get(i).describe());
                stringBuilder.append("}");
            }
            stringBuilder.append("}");
        }
    }
}
