/*
 * Forwards each scheduled job's start and stop to listeners registered in a static list, posting
 * the work onto the event scheduler. The list is shared by every service instance and guarded by
 * one lock. A start always ends with jobFinished, even when a listener throws; exceptions are
 * logged and are not propagated.
 */
package com.ixvoza.ixnebex.runtime;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.tm.monitoring.RoMonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.scheduling.Schedulers;

@TargetApi(21)
public class IxneBexJobService extends JobService
{
    public interface JobServiceListener //NOPMD
    {
        void onStartJob(JobParameters args);

        void onStopJob(JobParameters args);
    }

    /**
     * Raw list of JobServiceListener with no duplicates. It is static, so registrations outlive
     * service instances, and it is touched only while holding lock.
     */
    private static List listeners = new ArrayList();
    private static final Object lock = new Object();

    /**
     * Runs on the event scheduler thread, not the main thread.
     */
    private void runStart(JobParameters args)
    {
        try
        {
            notifyStart(args);
        }
        catch(Exception e)
        {
            RoMonitor.logException(e);
        }
        finally
        {
            // Passing false means no reschedule. This runs even if a listener throws, after the
            // exception is logged.
            jobFinished(args, false);
        }
    }

    private void runStop(JobParameters args)
    {
        try
        {
            notifyStop(args);
        }
        catch(Exception e)
        {
            RoMonitor.logException(e);
        }
    }

    /**
     * Listeners are called while the lock is held. A listener that registers or unregisters from
     * inside this callback would change the list mid-iteration and throw
     * ConcurrentModificationException, which runStart catches and logs.
     */
    private void notifyStart(JobParameters args)
    {
        synchronized(lock)
        {
            if(!listeners.isEmpty())
            {
                for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
                {
                    ((IxneBexJobService.JobServiceListener) iterator.next()).onStartJob(args);
                }
            }
        }
    }

    private void notifyStop(JobParameters args)
    {
        synchronized(lock)
        {
            if(!listeners.isEmpty())
            {
                for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
                {
                    ((IxneBexJobService.JobServiceListener) iterator.next()).onStopJob(args);
                }
            }
        }
    }

    /**
     * A listener that is already present (by equals) is not added again, so double registration
     * yields one callback.
     */
    public static void registerListener(IxneBexJobService.JobServiceListener listener)
    {
        synchronized(lock)
        {
            if(!listeners.contains(listener))
            {
                listeners.add(listener);
            }
        }
    }

    /**
     * Removing a listener that is absent does nothing.
     */
    public static void unregisterListener(IxneBexJobService.JobServiceListener listener)
    {
        synchronized(lock)
        {
            listeners.remove(listener);
        }
    }

    public boolean onStartJob(final JobParameters args)
    {
        Schedulers.eventScheduler().post(() -> runStart(args));

        // true tells the system the job is still running asynchronously; runStart's jobFinished
        // ends it.
        return true;
    }

    public boolean onStopJob(final JobParameters args)
    {
        Schedulers.eventScheduler().post(() -> runStop(args));

        // false asks the system not to reschedule the stopped job.
        return false;
    }
}
