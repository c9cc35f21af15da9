package results

import reply.ReplyResult

/** The answer to one chat method call: the engine's [reply], under the chat plugin's name. */
open class ResultCallback(@JvmField val reply: ReplyResult) : ReplyResult by reply
