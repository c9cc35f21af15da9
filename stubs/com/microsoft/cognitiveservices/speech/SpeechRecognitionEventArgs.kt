// Stand-in for the speech SDK's recognition results and event arguments.
package com.microsoft.cognitiveservices.speech

class SpeechRecognitionResult @JvmOverloads constructor(
    val text: String,
    val reason: ResultReason,
    @JvmField val cancellation: CancellationDetails? = null,
)

open class SpeechRecognitionEventArgs(val result: SpeechRecognitionResult)

class SpeechRecognitionCanceledEventArgs(result: SpeechRecognitionResult?, val reason: CancellationReason) {
    val result: SpeechRecognitionResult? = result
}
