package effects

import android.view.Surface

/** The GL side of a [DualSurfaceProcessor]: its two input texture ids and the output surfaces it draws to. */
class GlRenderer(@JvmField val primaryTextureId: Int, @JvmField val secondaryTextureId: Int) {
    @JvmField var initialized = false
    @JvmField var glThread: Thread? = null
    @JvmField val outputSurfaces = ArrayList<Surface>()

    fun registerOutputSurface(surface: Surface) {
        outputSurfaces.add(surface)
    }
}
