/*
 * On a broadcast, traces a start-from-reboot event, schedules a follow-up on SDK 26 and above,
 * then increments and logs the persisted reboot counter. Any exception is logged and swallowed; if
 * RoMonitor has no instance, the first call throws and the counter is left unchanged.
 */
package com.ixvoza.ixnebex.runtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DebugLog;

import app.compat.ServiceRegistry;

import app.store.AppPrefs;

import app.monitor.ServiceTraceLogger.TraceEventType;

public class RebootIntentReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            RoMonitor.getInstance().getScheduler().trace(TraceEventType.OnStartFromRebootIntent);

            // A follow-up is only scheduled when the SDK version is at least 26.
            if(ServiceRegistry.getSdkVersion() >= 26)
            {
                RoMonitor.getInstance().scheduleFollowUp();
            }

            // Read-modify-write of the stored count, e.g. 3 becomes 4.
            int counter = AppPrefs.getRebootNumber() + 1;
            AppPrefs.setRebootNumber(counter);
            DebugLog.logVerbose("REBOOT_COMPLETED", "reboot counter " + counter);
        }
        catch(Exception e)
        {
            RoMonitor.logException(e);
        }
    }
}
