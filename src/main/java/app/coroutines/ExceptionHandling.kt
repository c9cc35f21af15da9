package app.coroutines

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import kotlin.coroutines.CoroutineContext

object ExceptionHandling {
    /** Hands [exception] to the context's exception handler, else to the thread's uncaught exception handler. */
    @OptIn(InternalCoroutinesApi::class)
    @JvmStatic
    fun handleException(exception: Throwable, context: CoroutineContext) = handleCoroutineException(context, exception)
}
