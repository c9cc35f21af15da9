package channel

import messaging.MethodCallData
import messaging.MethodHandler
import messaging.MethodResult

// The method channel's call, its result and its handler under the names the handlers in io.agora use; the engine
// routes to them as to any messaging.MethodHandler.
typealias MethodCall = MethodCallData
typealias EventSink = MethodResult
typealias MethodCallHandler = MethodHandler
