// Stand-in for the speech SDK's CancellationReason and CancellationDetails: why a recognition was canceled.
package com.microsoft.cognitiveservices.speech

enum class CancellationReason { Error, EndOfStream }

class CancellationDetails(@JvmField val reason: CancellationReason, @JvmField val errorDetails: String) {
    override fun toString() = "CancellationReason:$reason ErrorDetails:$errorDetails"

    companion object {
        /** The cancellation carried by [result], or null when it was not canceled. */
        @JvmStatic
        fun fromResult(result: SpeechRecognitionResult): CancellationDetails? = result.cancellation
    }
}
