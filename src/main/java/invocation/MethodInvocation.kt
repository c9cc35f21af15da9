package invocation

import messaging.MethodCallData

/** A method call from the Dart side, as the rotation plugin's task reads it. */
class MethodInvocation(method: String, arguments: Any?) : MethodCallData(method, arguments) {
    fun hasArgument(key: String): Boolean = (arguments as? Map<*, *>)?.containsKey(key) == true
}
