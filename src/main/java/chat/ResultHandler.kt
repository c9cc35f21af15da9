package chat

/** Holds the event sink ([sink.EventSink]) that a chat call's events and errors go to. */
class ResultHandler(@JvmField val result: Any?)
