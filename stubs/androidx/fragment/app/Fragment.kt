// Stand-in for the fragment library's Fragment: holds its enter shared-element callback.
package androidx.fragment.app

import android.app.SharedElementCallback

open class Fragment {
    @JvmField var enterTransitionCallback: SharedElementCallback? = null

    open fun getEnterTransitionCallback() = enterTransitionCallback
}
