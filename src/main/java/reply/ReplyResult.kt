package reply

import messaging.MethodResult

/** The answer to one method call: a value, an error, or not implemented. */
interface ReplyResult : MethodResult {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)

    fun notImplemented()
}
