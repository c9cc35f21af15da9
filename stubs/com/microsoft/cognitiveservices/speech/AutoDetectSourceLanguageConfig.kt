// Stand-in for the speech SDK's AutoDetectSourceLanguageConfig: keeps the candidate languages.
package com.microsoft.cognitiveservices.speech

class AutoDetectSourceLanguageConfig private constructor(@JvmField val languages: List<String>) {
    companion object {
        @JvmStatic
        fun fromLanguages(languages: List<String>) = AutoDetectSourceLanguageConfig(ArrayList(languages))
    }
}
