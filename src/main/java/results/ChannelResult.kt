package results

import reply.ReplyResult

/** The result of a channel's method call ([ReplyResult]). */
interface ChannelResult : ReplyResult
