/*
 * Runs batches of enabled Controller tasks on the I/O scheduler, at most one batch at a time
 * across all instances. tryExecute takes the shared semaphore without waiting, snapshots the
 * enabled tasks and hands them to a BatchRunnable, which releases the semaphore when it finishes.
 * For each task, the batch sets the database as callback and then resets the task, but only while
 * the database is writable.
 */
package com.tm.util;

import com.tm.monitoring.RoMonitor;
import app.scheduling.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class TaskScheduler
{
    private List tasks;

    final private MonitoringDatabase listener;

    /**
     * Static, so a running batch of any instance blocks every other instance until it releases.
     */
    static final Semaphore runLock = new Semaphore(1);

    /**
     * Shared by all instances; getInterval sets the values it takes.
     */
    private static Long interval = null;

    public TaskScheduler(
            MonitoringDatabase eventsDBController
    )
    {
        this.tasks = new ArrayList();

        this.listener = eventsDBController;
    }

    private class BatchRunnable implements Runnable
    {
        private List muTaskList = null;

        BatchRunnable(List mrList)
        {
            muTaskList = mrList;
        }

        private void startTask(Controller moTask)
        {
            try
            {
                // Each step catches its own exceptions, so a failing task is logged and the batch
                // continues with the next one.
                moTask.setCallback(listener);
            }
            catch (Exception e)
            {
                TaskScheduler.this.logError(e);
            }
        }

        private void completeTask(Controller moTask)
        {
            try
            {
                moTask.reset();
            }
            catch (Exception e)
            {
                TaskScheduler.this.logError(e);
            }
        }

        @Override
        public void run()
        {
            try
            {
                // When the database is missing or not writable the tasks are skipped, but the
                // finally block still releases the lock.
                if (listener != null && listener.isWritable())
                {
                    for (Controller moTask : (List<Controller>) muTaskList)
                    {
                        startTask(moTask);
                        completeTask(moTask);
                    }
                }
            }
            finally
            {
                runLock.release();
            }
        }
    }

    private List collectReady()
    {
        List readyTasks = new ArrayList();
        for (Controller task : (List<Controller>) tasks)
        {
            // A task whose isEnabled throws is treated as not ready.
            if (shouldRun(task))
            {
                readyTasks.add(task);
            }
        }

        return readyTasks;
    }

    /**
	 * @return the interval
	 */
	public static long getInterval() {
		// The first call returns 2 minutes (120000 ms). Each later call returns 15 minutes (900000
		// ms), since interval is no longer null.
		if(null==interval) {
		     interval = 2 * 60 * 1000L;  // 2 minutes
		}
		else {
			interval = 15 * 60 * 1000L; // 15 minutes
		}
		return interval;
	}

	private boolean shouldRun(Controller task)
    {
		boolean shouldRun = false;
		
        try
        {
            shouldRun = task.isEnabled();
        }
        catch (Exception e)
        {
            this.logError(e);
        }
        
        return shouldRun;
    }

	private void logError(Exception e)
	{
	    RoMonitor.logException(e);
	}
	
    public boolean addTask(Controller task)
    {
    	boolean addSuccess = false;
    	// Null tasks are rejected and report false. Added tasks stay in the list across runs until
    	// it is cleared.
    	if(null != task) {
    		addSuccess = this.tasks.add(task);
    	} 
        return addSuccess;
    }

    public boolean tryExecute()
    {
        boolean started = false;

        if (TaskScheduler.runLock.tryAcquire())
        {    
            // A new list is built here, so tasks added afterwards do not change the batch already
            // handed off.
            final List readyTasks = this.collectReady();

            Runnable runnable = new BatchRunnable(readyTasks);

            Schedulers.ioScheduler().execute(runnable);
            
            started = true;
        }
        else
        {
            // While a batch is still running, the whole task list is dropped, so tasks must be
            // added again before the next attempt.
            this.tasks.clear();
        }

        return started;
    }
}
