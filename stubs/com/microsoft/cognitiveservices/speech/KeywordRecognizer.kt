// Stand-in for the speech SDK's KeywordRecognizer: f starts keyword recognition on a live handle; the keyword
// itself is heard only by the speech service, which can't be reached here.
package com.microsoft.cognitiveservices.speech

import com.microsoft.cognitiveservices.speech.util.SafeHandle
import java.util.Collections

class KeywordRecognizer : Recognizer() {
    @JvmField val a = getImpl()
    @Volatile var recognizing = false
        private set

    companion object {
        /** The recognizers with a recognition under way. */
        @JvmField val d: MutableSet<KeywordRecognizer> = Collections.synchronizedSet(HashSet())

        @JvmStatic
        fun f(recognizer: KeywordRecognizer, handle: Long) = SafeHandle.call(handle) { recognizer.recognizing = true }
    }
}
