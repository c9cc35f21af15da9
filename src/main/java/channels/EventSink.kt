package channels

/** A stream's event sink: the same role as [events.EventOutput], so it is that type. */
typealias EventSink = events.EventOutput
