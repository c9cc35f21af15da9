package trackers

/** Tracks the current state of one constraint (network, battery, storage ...). */
class ConstraintStateTracker(@JvmField @Volatile var currentState: Any?)
