/*
 * Forwards job cancel and schedule calls unchanged to the system JobScheduler, which is looked up
 * from the context on first use.
 */
package app.compat

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.Context
import platform.api.JobSchedulerAccess

/** Delegates job scheduling to the platform *JobScheduler* service. */
class JobSchedulerWrapper(private val context: Context) : JobSchedulerAccess {

    /**
     * Resolved lazily, so constructing the wrapper does not touch the system service.
     */
    private val jobScheduler: JobScheduler? by lazy {
        context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    }

    override fun cancelJob(jobId: Int) {
        jobScheduler?.cancel(jobId)
    }

    /**
     * Clears every job this app has scheduled, not only those with a particular id.
     */
    override fun cancelAllJobs() {
        jobScheduler?.cancelAll()
    }

    override fun scheduleJob(jobInfo: JobInfo) {
        jobScheduler?.schedule(jobInfo)
    }
}
