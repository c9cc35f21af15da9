package messaging

/** Handles the method calls that arrive on a channel. */
fun interface MethodHandler {
    fun onMethodCall(call: MethodCallData, result: MethodResult)
}
