package chat

/** The chat plugin's contact part: contact events go to the Dart side over [channel]. */
class ContactEventHandler(channel: ChatChannel) : FlutterResultPoster(channel)
