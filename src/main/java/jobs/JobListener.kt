package jobs

import jobinfo.JobInfoFactory

/** Told when a job has finished and whether it wants to be rescheduled. */
fun interface JobListener {
    fun onJobFinished(jobInfo: JobInfoFactory.JobInfo, reschedule: Boolean)
}
