package processing

import android.view.Surface
import java.util.concurrent.Executor

/** An output that a processor draws into; [closeListener] runs on [closeExecutor] when it is to be closed. */
class OutputSurface(@JvmField val surface: Surface) {
    @JvmField var closeExecutor: Executor? = null
    @JvmField var closeListener: Runnable? = null

    fun obtainSurface(executor: Executor, listener: Runnable): Surface {
        closeExecutor = executor
        closeListener = listener
        return surface
    }
}
