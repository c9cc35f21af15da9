package app.coroutines

import kotlinx.coroutines.CoroutineDispatcher

/** The app's coroutine dispatchers. */
abstract class CoroutineDispatcherBase : CoroutineDispatcher()
