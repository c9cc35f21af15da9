package engine

/** A plugin that the start attaches to the engine and detaches from it. */
interface EnginePlugin {
    fun onAttachedToEngine(binding: EngineBinding)

    fun onDetachedFromEngine(binding: EngineBinding)
}
