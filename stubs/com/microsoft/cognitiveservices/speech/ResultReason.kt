// Stand-in for the speech SDK's ResultReason.
package com.microsoft.cognitiveservices.speech

enum class ResultReason { NoMatch, Canceled, RecognizingSpeech, RecognizedSpeech }
