package jobinfo

/** Makes the info that a job is known by. */
object JobInfoFactory {
    data class JobInfo(@JvmField val id: String)

    @JvmStatic
    fun create(job: String): JobInfo = JobInfo(job)
}
