/*
 * Static forwarders to a coroutine dispatcher's isDispatchNeeded and dispatch, so other
 * dispatchers can call them through one object.
 */
package app.dispatch

import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

object DispatchSupport {
    @JvmStatic
    fun shouldDispatch(dispatcher: CoroutineDispatcher, context: CoroutineContext) = dispatcher.isDispatchNeeded(context)

    @JvmStatic
    fun dispatch(dispatcher: CoroutineDispatcher, context: CoroutineContext, block: Runnable) = dispatcher.dispatch(context, block)
}
