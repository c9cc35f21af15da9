package chat

/** Reports a message through its owner's channel. */
class MessageEventHandlerB(owner: MessageMapBuilder) : MessageChannelHandler(owner)
