/*
 * Each lifecycle callback sends a trace event through RoMonitor's scheduler when a monitor
 * instance exists, with the trim level as the only extra detail. The constructor stores the newest
 * instance, so getApplicationFromService works once any instance has been created. Static helpers
 * start or bind any Service class. Destroy stops the monitor, trim-memory clears the session's
 * service helper, started mode is sticky and binding yields no interface.
 */
package com.ixvoza.ixnebex.runtime;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tm.monitoring.RoMonitor;

import app.monitor.ServiceTraceLogger.TraceEventType;

/**
 * Service whose lifecycle callbacks are traced through the RoMonitor scheduler. The static fields
 * hold binding state written by IxneBexCarrierService.
 */
public class IxneBexService extends Service
{
    /**
     * Wall-clock milliseconds written by IxneBexCarrierService; 0 until the first bind.
     */
    private static long bindingInitTs;
    private static long bindingFinishedTs;
    private static boolean carrierServiceBound;
    /**
     * Replaced on each construction; onDestroy does not clear it.
     */
    private static IxneBexService instance = null;
    /**
     * A single connection with empty callbacks, shared by every bind call.
     */
    private static ServiceConnection connection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName name, IBinder service)
        {
        }

        public void onServiceDisconnected(ComponentName name)
        {
        }
    };

    public IxneBexService()
    {
        instance = this;
    }

    private void recordLifecycleEvent(TraceEventType eventType)
    {
        recordEventDetail(eventType, "");
    }

    private void recordEventDetail(TraceEventType eventType, String storedData)
    {
        // Without a monitor instance, the event is silently not traced.
        if(RoMonitor.getInstance() != null)
        {
            RoMonitor.getInstance().getScheduler().traceWithExtra(eventType, storedData);
        }
    }

    public static void bind(Context context, Class<? extends Service> classId)
    {
        // Every bind reuses the same static connection object.
        context.bindService(new Intent(context, classId), connection, 1);
    }

    public static long getBindingFinishedTs()
    {
        return bindingFinishedTs;
    }

    public static long getBindingInitTs()
    {
        return bindingInitTs;
    }

    public static boolean isCarrierServiceBound()
    {
        return carrierServiceBound;
    }

    public static void setBindingFinishedTs(long lBindingFinishedTs)
    {
        bindingFinishedTs = lBindingFinishedTs;
    }

    public static void setBindingInitTs(long lBindingInitTs)
    {
        bindingInitTs = lBindingInitTs;
    }

    static void setCarrierServiceBound(boolean bCarrierServiceBound)
    {
        carrierServiceBound = bCarrierServiceBound;
    }

    public static void start(Context context, Class<? extends Service> classId)
    {
        context.startService(new Intent(context, classId));
    }

    /**
     * Returns null until an instance has been constructed.
     */
    public static Application getApplicationFromService()
    {
        if(instance != null)
        {
            return instance.getApplication();
        }
        else
        {
            return null;
        }
    }

    public void onCreate()
    {
        super.onCreate();
        recordLifecycleEvent(TraceEventType.OnCreate);
    }

    public void onDestroy()
    {
        super.onDestroy();
        // The trace is sent before the monitor is stopped, so the destroy event is still recorded.
        recordLifecycleEvent(TraceEventType.OnDestroy);

        if(RoMonitor.getInstance() != null)
        {
            RoMonitor.getInstance().stop(null);
        }
    }

    public void onLowMemory()
    {
        super.onLowMemory();
        recordLifecycleEvent(TraceEventType.OnLowMemory);
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        recordLifecycleEvent(TraceEventType.OnStartCommand);
        // START_STICKY lets the system recreate the service after it is killed; the redelivered
        // intent can then be null.
        return START_STICKY;
    }

    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
        recordLifecycleEvent(TraceEventType.OnTaskRemoved);
    }

    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);

        // Both the monitor instance and its session must exist before the helper is cleared.
        if(RoMonitor.getInstance() != null && RoMonitor.getSession() != null)
        {
            RoMonitor.getSession().getServiceHelper().clear();
        }

        // The level is sent as decimal text, e.g. 20 becomes "20".
        recordEventDetail(TraceEventType.OnTrimMemory, Integer.toString(level));
    }

    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
