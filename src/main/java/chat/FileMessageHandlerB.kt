package chat

/** Reports a file message's download through its owner's channel. */
class FileMessageHandlerB(owner: MessageMapBuilder) : MessageChannelHandler(owner)
