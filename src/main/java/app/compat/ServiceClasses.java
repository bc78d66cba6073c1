/*
 * Holds, in one shared instance, the Class objects of the runtime's background service and job
 * service, and exposes each through its own getter.
 */
package app.compat;

import com.ixvoza.ixnebex.runtime.IxneBexJobService;
import com.ixvoza.ixnebex.runtime.IxneBexService;

public final class ServiceClasses {
    public static final ServiceClasses INSTANCE = new ServiceClasses();
    private static final Class serviceClass = IxneBexService.class;
    private static final Class jobServiceClass = IxneBexJobService.class;

    private ServiceClasses() {
    }

    public final Class getJobServiceClass() {
        return jobServiceClass;
    }

    public final Class getServiceClass() {
        return serviceClass;
    }
}
