package tasks

import callbacks.CallbackHolder
import completion.CompletionHandle
import io.flutter.plugins.camera.MultiCallback
import requests.Request
import sessions.SessionState

/** Processes requests, sessions and callbacks, each with what answers it, in the order they come. */
class TaskRunner {
    /** What was processed, each with what answers it. */
    @JvmField val processed = ArrayList<Pair<Any, Any>>()

    fun processRequest(request: Request, completion: CompletionHandle) {
        processed.add(request to completion)
    }

    fun processSession(session: SessionState, result: MultiCallback) {
        processed.add(session to result)
    }

    fun processCallback(holder: CallbackHolder, result: MultiCallback) {
        processed.add(holder to result)
    }
}
