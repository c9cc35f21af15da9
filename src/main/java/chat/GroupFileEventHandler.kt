package chat

/** The chat plugin's group part: group events go to the Dart side over [channel]. */
class GroupFileEventHandler(channel: ChatChannel) : FlutterResultPoster(channel)
