// Stand-in for the fragment library's transition implementation: g puts a view's bounds on screen into a rect.
package androidx.fragment.app

import android.graphics.Rect
import android.view.View

open class B0_2 {
    companion object {
        @JvmStatic
        fun g(view: View?, rect: Rect) {
            if (view == null) return
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            rect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
        }
    }
}
