package app.coroutines

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.ExperimentalCoroutinesApi

/** A suspended coroutine, resumed with Unit. */
class ResumableContinuation(@JvmField val continuation: CancellableContinuation<Unit>) {
    /** Resumes on this thread when the coroutine runs on [dispatcher], else dispatches it. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun resumeUndispatched(dispatcher: CoroutineDispatcherBase, value: Unit) = with(continuation) { dispatcher.resumeUndispatched(value) }
}
