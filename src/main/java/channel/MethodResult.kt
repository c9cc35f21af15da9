package channel

/** A method call's result: the same role as [reply.ReplyResult], so it is that type. */
typealias MethodResult = reply.ReplyResult
