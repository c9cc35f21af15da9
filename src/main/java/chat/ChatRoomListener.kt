package chat

/** The chat plugin's chat room part: room events go to the Dart side over [channel]. */
class ChatRoomListener(channel: ChatChannel) : ChannelHandler(channel)
