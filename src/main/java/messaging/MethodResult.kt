package messaging

/** The declared type of a method call's result; the engine always hands in a [reply.ReplyResult]. */
interface MethodResult
