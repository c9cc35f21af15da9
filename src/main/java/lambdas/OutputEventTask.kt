package lambdas

import effects.DualSurfaceProcessor
import processing.OutputSurface

/** Kind 3: an output asked to close, so the processor drops the surface kept under it. */
class OutputEventTask(
    @JvmField val kind: Int,
    @JvmField val processor: DualSurfaceProcessor,
    @JvmField val output: OutputSurface,
) : Runnable {
    override fun run() {
        when (kind) {
            3 -> processor.outputSurfaces.remove(output)
        }
    }
}
