package results

/** The result of a channel's method call: the same role as [reply.ReplyResult], so it is that type. */
typealias ChannelResult = reply.ReplyResult
