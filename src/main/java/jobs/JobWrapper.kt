package jobs

/** One running [job] (its id) in a [JobScheduler]. */
class JobWrapper(@JvmField val job: String)
