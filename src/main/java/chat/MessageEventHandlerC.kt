package chat

/** Reports a message's thumbnail through its owner's channel. */
class MessageEventHandlerC(owner: MessageMapBuilder) : MessageChannelHandler(owner)
