package views

import android.view.View

/** Tells whether a view is one that is looked for. */
interface ViewMatcher {
    fun matches(view: View?): Boolean
}
