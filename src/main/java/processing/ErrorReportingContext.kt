package processing

import receivers.ResultReceiver

/** A source of results that reports them, errors included, to its [listener]. */
class ErrorReportingContext(@JvmField val listener: ResultReceiver)
