package chat

/** Reports a file message's thumbnail download through its owner's channel. */
class FileMessageHandlerC(owner: MessageMapBuilder) : MessageChannelHandler(owner)
