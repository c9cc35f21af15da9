package jobs

/** Keeps the running jobs by id and the listeners told when one finishes. */
class JobScheduler {
    @JvmField val lock = Any()
    @JvmField val jobs = HashMap<String, JobWrapper>()
    @JvmField val listeners = ArrayList<JobListener>()

    fun getJob(id: String) = jobs[id]

    fun removeJob(id: String) {
        jobs.remove(id)
    }

    companion object {
        const val TAG = "JobScheduler"
    }
}
