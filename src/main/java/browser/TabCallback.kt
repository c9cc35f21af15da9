package browser

import android.os.Bundle

/** Told of a custom tab's events. */
interface TabCallback {
    fun onGreatestScrollPercentageIncreased(scrollPercentage: Int, extras: Bundle?)
}
