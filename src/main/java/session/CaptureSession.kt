package session

import java.util.concurrent.Executor

/** A camera capture session: the executor its work runs on, and the configuration it runs with and the one waiting. */
class CaptureSession(@JvmField val executor: Executor) {
    @Volatile @JvmField var configuration: Any? = null
    @Volatile @JvmField var pendingConfiguration: Any? = null
}
