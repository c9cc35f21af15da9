package io.flutter.plugins.camera

import reply.ReplyResult

/** Sends the answer to one method call to the Dart side over the engine's [reply]; [b] sends an error. */
class P_2(@JvmField val reply: ReplyResult) : ReplyResult by reply {
    fun b(error: B_2) {
        reply.error(error.code.toString(), error.message, error.details)
    }
}
