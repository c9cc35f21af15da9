package core

/** Holds the cameras' current availability; fetches run on [executor]. */
class AvailabilityFetcher(@JvmField val executor: Any?) {
    @Volatile @JvmField var availability: Any? = null
}
