/*
 * Schedules periodic jobs with the platform JobScheduler, aimed at the job service class that
 * ServiceClasses supplies. This object is registered as the job service's listener before each job
 * is built. schedulePeriodic requires any network, while schedulePeriodicWithNetwork takes an
 * explicit network type.
 */
package tasks;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ComponentName;

import com.tm.monitoring.RoMonitor;
import com.ixvoza.ixnebex.runtime.IxneBexJobService;

import app.compat.ServiceClasses;
import app.compat.ServiceRegistry;

import platform.api.JobSchedulerAccess;

public abstract class IxneBexJobScheduler implements IxneBexJobService.JobServiceListener {

    public IxneBexJobScheduler() {
    }

    public void schedulePeriodic(int jobId, long periodMillis) {
        // NETWORK_TYPE_ANY makes the job wait for any connected network.
        schedulePeriodicWithNetwork(jobId, periodMillis, JobInfo.NETWORK_TYPE_ANY);
    }

    /**
     * Nothing is scheduled while the SDK version is below 21. The job persists across reboots.
     * After a failure it retries with a 900000 ms (15 minute) initial backoff under policy 0,
     * which is linear backoff.
     */
    public void schedulePeriodicWithNetwork(int jobId, long periodMillis, int networkType) {
        if (ServiceRegistry.getSdkVersion() >= 21) {
            IxneBexJobService.registerListener(this);
            JobInfo.Builder builder = buildJobInfo(jobId);
            // setPersisted requires the app to hold RECEIVE_BOOT_COMPLETED; without it, scheduling
            // fails with an exception.
            JobInfo jobInfo = builder.setPeriodic(periodMillis).setPersisted(true).setRequiredNetworkType(networkType).setBackoffCriteria(900000L, 0).build();

            scheduleJob(jobInfo);
        }
    }

    private JobInfo.Builder buildJobInfo(int jobId) {
        ComponentName serviceClass = new ComponentName(RoMonitor.getContext(), ServiceClasses.INSTANCE.getJobServiceClass());
        return new JobInfo.Builder(jobId, serviceClass);
    }

    private void scheduleJob(JobInfo jobInfo) {
        JobSchedulerAccess radioProvider = ServiceRegistry.getRadioProvider();
        // Cancelling the same id before scheduling makes a repeat call replace the earlier job
        // instead of adding a second one.
        radioProvider.cancelJob(jobInfo.getId());
        radioProvider.scheduleJob(jobInfo);
    }

    @Override
    public void onStartJob(JobParameters jobParameters) {

    }

    @Override
    public void onStopJob(JobParameters jobParameters) {

    }

}
