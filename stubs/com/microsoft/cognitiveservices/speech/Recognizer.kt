// Stand-in for the speech SDK's Recognizer: the base of recognizers, each kept under its native handle until closed.
package com.microsoft.cognitiveservices.speech

import com.microsoft.cognitiveservices.speech.util.SafeHandle

open class Recognizer : AutoCloseable {
    private val impl = SafeHandle(this)

    fun getImpl() = impl

    override fun close() = impl.close()
}
