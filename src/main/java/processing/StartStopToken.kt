package processing

/** Names one start of a piece of work, so that it can be stopped later. */
class StartStopToken
