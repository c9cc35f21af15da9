// Stand-in for the speech SDK's Contracts: turns failing result codes and missing values into exceptions.
package com.microsoft.cognitiveservices.speech.util

object Contracts {
    @JvmStatic
    fun throwIfFail(resultCode: Long) {
        if (resultCode != 0L) throw RuntimeException("Exception with error code: 0x" + resultCode.toString(16))
    }

    @JvmStatic
    fun throwIfNull(value: Any?, name: String) {
        if (value == null) throw NullPointerException(name)
    }
}
