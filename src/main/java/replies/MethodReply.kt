package replies

import reply.ReplyResult

/** The answer to one method call, as the handlers in io.agora name it. */
typealias MethodReply = ReplyResult
