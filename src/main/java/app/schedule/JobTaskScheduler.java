/*
 * Runs alarms as JobScheduler jobs, using the alarm id as the job id and the service class from
 * ServiceClasses. Scheduling registers this object with IxneBexJobService. That service's
 * onStartJob callback then reports the job id to the Scheduler listeners. cancel unregisters and
 * cancels every job of this scheduler object.
 */
package app.schedule;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ComponentName;

import app.compat.ServiceClasses;
import app.compat.ServiceRegistry;

import com.tm.monitoring.RoMonitor;
import com.ixvoza.ixnebex.runtime.IxneBexJobService;

import platform.api.JobSchedulerAccess;

public class JobTaskScheduler extends Scheduler implements IxneBexJobService.JobServiceListener {
    public JobTaskScheduler() {
    }

    private JobInfo.Builder createJobInfoBuilder(int jobId) {
        return new JobInfo.Builder(jobId, new ComponentName(RoMonitor.getContext(), ServiceClasses.INSTANCE.getJobServiceClass()));
    }

    // Replaces any pending job with the same id.
    private void scheduleJob(JobInfo jobInfo) {
        JobSchedulerAccess jobScheduler = ServiceRegistry.getRadioProvider();
        // Cancelling first means a repeated call with the same id leaves one job, set to the
        // newest timing.
        jobScheduler.cancelJob(jobInfo.getId());
        jobScheduler.scheduleJob(jobInfo);
    }

    @Override
    public void cancel() {
        IxneBexJobService.unregisterListener(this);
        // Cancels all jobs, not only the ids this scheduler created.
        ServiceRegistry.getRadioProvider().cancelAllJobs();
    }

    @Override
    public void onStartJob(JobParameters jobParameters) {
        // The job id is the alarm id given to scheduleOnce or scheduleRepeating.
        notifyListeners(jobParameters.getJobId());
    }

    @Override
    public void onStopJob(JobParameters jobParameters) {
    }

    @Override
    public void scheduleOnce(int alarmId, long afterMs) {
        // Registers on every call, so listening starts before the job can run.
        IxneBexJobService.registerListener(this);
        JobInfo.Builder builder = createJobInfoBuilder(alarmId);
        builder.setMinimumLatency(afterMs);
        scheduleJob(builder.build());
    }

    @Override
    public void scheduleRepeating(int alarmId, long periodMs) {
        IxneBexJobService.registerListener(this);
        JobInfo.Builder builder = createJobInfoBuilder(alarmId);
        // The system decides the exact run time within each period. Persisting lets the job
        // survive a reboot.
        builder.setPeriodic(periodMs);
        builder.setPersisted(true);
        scheduleJob(builder.build());
    }
}
