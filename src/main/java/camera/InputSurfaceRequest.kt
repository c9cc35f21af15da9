package camera

import android.util.Size
import android.view.Surface
import java.util.concurrent.Executor
import java.util.function.Consumer

/** A camera's request for an input surface of a given size; [primary] picks the processor's input. */
class InputSurfaceRequest(@JvmField val primary: Boolean, @JvmField val resolution: Size) {
    @JvmField var surface: Surface? = null
    @JvmField var releaseExecutor: Executor? = null
    @JvmField var releaseListener: Consumer<Surface>? = null

    fun provideSurface(surface: Surface, executor: Executor, listener: Consumer<Surface>) {
        this.surface = surface
        releaseExecutor = executor
        releaseListener = listener
    }
}
