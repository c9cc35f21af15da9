package io.flutter.plugins.camera

import reply.ReplyResult

/** Sends the answer to one method call to the Dart side over the engine's [reply]; [sendError] sends an error. */
class ReplySender(@JvmField val reply: ReplyResult) : ReplyResult by reply {
    fun sendError(error: FlutterError) {
        reply.error(error.code.toString(), error.message, error.details)
    }
}
