// Stand-in for the speech SDK's SpeechSynthesizer, its call i_2 and SpeechSynthesisResult: the speech service can't be
// reached, so each synthesis call (a, B, G) keeps the text it is given as the result, with no audio.
package com.microsoft.cognitiveservices.speech

import com.microsoft.cognitiveservices.speech.util.IntRef
import com.microsoft.cognitiveservices.speech.util.SafeHandle

class SpeechSynthesizer : AutoCloseable {
    @JvmField val b = SafeHandle(this)

    override fun close() = b.close()

    companion object {
        @JvmStatic
        fun a(synthesizer: SpeechSynthesizer, handle: SafeHandle, text: String, result: IntRef) = speak(handle, text, result)

        @JvmStatic
        fun B(synthesizer: SpeechSynthesizer, handle: SafeHandle, ssml: String, result: IntRef) = speak(handle, ssml, result)

        @JvmStatic
        fun G(synthesizer: SpeechSynthesizer, handle: SafeHandle, text: String, result: IntRef) = speak(handle, text, result)

        private fun speak(handle: SafeHandle, text: String, result: IntRef) = SafeHandle.call(handle.getValue()) { SafeHandle.keep(text, result) }
    }
}

/** A synthesis call: synthesizer [d] and the text or SSML [b]. */
class i_2(@JvmField val d: SpeechSynthesizer, @JvmField val b: String)

/** The result of a synthesis: the text that was given, no audio. */
class SpeechSynthesisResult(result: IntRef) {
    val text = SafeHandle.take(result.value) as String
}
