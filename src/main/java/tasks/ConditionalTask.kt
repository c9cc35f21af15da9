package tasks

/** A task that runs its work when [enabled], its fallback otherwise. */
class ConditionalTask(@JvmField var enabled: Boolean)
