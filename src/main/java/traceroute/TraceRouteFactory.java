package traceroute;

import android.content.Context;

import app.device.ClientIpProvider;
import app.scheduling.ScheduleExecutor;

public abstract class TraceRouteFactory {

    /**
     * Passes every argument unchanged to TraceRouter.Companion.createRouter.
     */
    public static TraceRouter create(Context context, ScheduleExecutor networkScheduler, ClientIpProvider clientIpProvider) {
        return TraceRouter.Companion.createRouter(
            context,
            networkScheduler,
            clientIpProvider);
    }
}
