package app.dispatch

/** Passes the audio sink's callbacks on to [delegate], the audio renderer. */
class AudioListenerAdapter(@JvmField val delegate: Any?)
