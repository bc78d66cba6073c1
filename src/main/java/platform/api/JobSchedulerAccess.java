/*
 * Schedules JobInfo jobs and cancels one job or all jobs.
 */
package platform.api;

import android.app.job.JobInfo;

public interface JobSchedulerAccess {
    void cancelJob(int i);

    void cancelAllJobs();

    void scheduleJob(JobInfo jobInfo);
}
