// Stand-in for the speech SDK's SpeechConfig (the speech service can't be reached here): keeps the subscription it is given.
package com.microsoft.cognitiveservices.speech

class SpeechConfig private constructor(@JvmField val subscriptionKey: String, @JvmField val region: String) {
    companion object {
        @JvmStatic
        fun fromSubscription(subscriptionKey: String, region: String) = SpeechConfig(subscriptionKey, region)
    }
}
