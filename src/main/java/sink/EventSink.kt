package sink

/** An event stream's sink: the same role as [events.EventOutput], so it is that type. */
typealias EventSink = events.EventOutput
