// Stand-in for the chat SDK's error: a code and a description.
package com.hyphenate.exceptions

class HyphenateException(private val errorCode: Int, private val description: String?) : Exception(description) {
    fun getErrorCode() = errorCode

    fun getDescription() = description
}
