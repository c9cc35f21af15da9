// Stand-in for the speech SDK's IntentRecognizer and IntentRecognitionResult: the language service can't be
// reached, so recognizing a text keeps that text as the result.
package com.microsoft.cognitiveservices.speech.intent

import com.microsoft.cognitiveservices.speech.Recognizer
import com.microsoft.cognitiveservices.speech.util.IntRef
import com.microsoft.cognitiveservices.speech.util.SafeHandle

class IntentRecognizer : Recognizer() {
    companion object {
        @JvmStatic
        fun a(owner: IntentRecognizer, handle: SafeHandle, text: String, result: IntRef) =
            SafeHandle.call(owner.getImpl().getValue(), handle.getValue()) { SafeHandle.keep(text, result) }
    }
}

class IntentRecognitionResult(handle: Long) {
    val text = SafeHandle.take(handle) as String
}
