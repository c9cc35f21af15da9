package channels

import events.EventOutput

/** A stream's event sink: the engine's [output], under this name. */
open class EventSink(@JvmField val output: EventOutput) : EventOutput by output
