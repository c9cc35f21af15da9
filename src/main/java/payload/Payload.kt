package payload

/** A payload handed to callbacks.CallbackDispatcher.onPayload. */
class Payload
