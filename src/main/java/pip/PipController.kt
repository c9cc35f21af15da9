package pip

import android.app.Activity
import android.os.Handler

/** Watches an activity in picture-in-picture: [checkTask] is posted on [handler] while it lasts. */
class PipController(@JvmField val activity: Activity?) {
    @JvmField var handler: Handler? = null
    @JvmField var checkTask: Runnable? = null
}
