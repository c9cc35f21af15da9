package chat

/** Reports one sent message's progress and outcome through its [owner]'s channel. */
open class MessageChannelHandler(@JvmField val owner: MessageMapBuilder)
