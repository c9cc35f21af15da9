package audio

/** An event of the audio renderer. */
class AudioEvent
