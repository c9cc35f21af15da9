package app.speech

import com.microsoft.cognitiveservices.speech.transcription.Conversation

/** Adds the user [userId] to [conversation]. */
class ParticipantRequest(@JvmField val userId: String, @JvmField val conversation: Conversation)
