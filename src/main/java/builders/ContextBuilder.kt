package builders

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import android.util.Base64
import contexts.SendContext
import java.util.Objects

/** Schedules the upload of a send context's events as a job that [service] runs. */
class ContextBuilder(@JvmField val context: Context, @JvmField val service: ComponentName) {
    /** An upload already waiting for the same context is kept unless [force]; later attempts wait longer. */
    fun schedule(sendContext: SendContext, attemptNumber: Int, force: Boolean) {
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val jobId = Objects.hash(sendContext.backendName, sendContext.priority, sendContext.extras?.contentHashCode())
        if (!force && scheduler.getPendingJob(jobId) != null) return
        val extras = PersistableBundle()
        extras.putString("backendName", sendContext.backendName)
        extras.putInt("priority", sendContext.priority.ordinal)
        extras.putInt("attemptNumber", attemptNumber)
        sendContext.extras?.let { extras.putString("extras", Base64.encodeToString(it, 0)) }
        scheduler.schedule(JobInfo.Builder(jobId, service).setMinimumLatency(attemptNumber * 30_000L).setExtras(extras).build())
    }
}
