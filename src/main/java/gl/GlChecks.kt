package gl

/** State checks that GL work runs behind. */
object GlChecks {
    /** Throws unless the renderer's initialized state is the one expected. */
    @JvmStatic
    fun checkInitialized(initialized: Boolean, expected: Boolean) {
        check(initialized == expected) { if (expected) "GL renderer is not initialized" else "GL renderer is already initialized" }
    }

    /** Throws unless this runs on the renderer's GL thread. */
    @JvmStatic
    fun checkGlThread(glThread: Thread?) {
        check(Thread.currentThread() === glThread) { "Not on the GL thread" }
    }
}
