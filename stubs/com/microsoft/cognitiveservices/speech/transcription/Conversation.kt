// Stand-in for the speech SDK's Conversation and Participant: the conversation service can't be reached, so a
// conversation keeps the participants added to it until it is closed.
package com.microsoft.cognitiveservices.speech.transcription

import com.microsoft.cognitiveservices.speech.util.SafeHandle

class Conversation : AutoCloseable {
    @JvmField val a = SafeHandle(this)
    val participants = ArrayList<Participant>()

    override fun close() = a.close()

    companion object {
        @JvmStatic
        fun u(conversation: Conversation, handle: SafeHandle, participant: SafeHandle) =
            SafeHandle.call(handle.getValue(), participant.getValue()) { conversation.participants.add(it[1] as Participant) }
    }
}

class Participant private constructor(val userId: String) {
    private val impl = SafeHandle(this)

    fun getImpl() = impl

    companion object {
        @JvmStatic
        fun from(userId: String) = Participant(userId)
    }
}
