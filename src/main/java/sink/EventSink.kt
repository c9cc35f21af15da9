package sink

import events.EventOutput

/** An event stream's sink: the events of a stream channel ([EventOutput]). */
interface EventSink : EventOutput
