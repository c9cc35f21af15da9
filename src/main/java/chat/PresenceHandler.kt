package chat

/** The chat plugin's presence part: presence changes go to the Dart side over [channel]. */
class PresenceHandler(channel: ChatChannel) : ChannelHandler(channel)
