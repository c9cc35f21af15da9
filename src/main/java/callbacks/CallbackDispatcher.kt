package callbacks

import payload.Payload

/** Gets the payloads and infos of a connection, each with its id. */
interface CallbackDispatcher {
    fun onPayload(id: Int, payload: Payload?)

    fun onInfo(id: Int, info: ResultInfo?)
}
