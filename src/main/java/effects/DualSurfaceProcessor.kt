package effects

import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.Surface
import processing.OutputSurface
import java.util.concurrent.Executor

/** Mixes a primary and a secondary input texture into its output surfaces through its renderer. */
class DualSurfaceProcessor(
    @JvmField val renderer: GlRenderer,
    @JvmField val executor: Executor,
    @JvmField val handler: Handler?,
) : SurfaceTexture.OnFrameAvailableListener {
    @JvmField var inputCount = 0
    @JvmField var primaryTexture: SurfaceTexture? = null
    @JvmField var secondaryTexture: SurfaceTexture? = null
    @JvmField val outputSurfaces = HashMap<OutputSurface, Surface>()
    @JvmField var frameCount = 0

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        frameCount++
    }
}
