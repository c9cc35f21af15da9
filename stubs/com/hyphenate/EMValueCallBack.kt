// Stand-in for the chat SDK's value callback (the chat server can't be reached): the SDK answers a call through it.
package com.hyphenate

interface EMValueCallBack<T> {
    fun onSuccess(value: T)

    fun onError(code: Int, description: String?)
}
