package conversations

import androidx.lifecycle.LiveData

/** A conversation known by [key], whose changes are observed through [liveData]. */
class ConversationWrapper(private val key: String?, private val liveData: LiveData?) {
    fun getKey() = key

    fun getLiveData() = liveData
}
