package effects

import android.graphics.SurfaceTexture
import android.view.Surface
import java.util.function.Consumer

/** Releases an input texture and its surface once the request is done with the surface. */
class SurfaceReleaser(
    @JvmField val processor: DualSurfaceProcessor,
    @JvmField val texture: SurfaceTexture,
    @JvmField val surface: Surface,
) : Consumer<Surface> {
    override fun accept(released: Surface) {
        texture.release()
        surface.release()
    }
}
