// Stand-in for AndroidX Lifecycle's MutableLiveData: a posted value becomes the value on the main thread.
package androidx.lifecycle

import android.os.Handler
import android.os.Looper

class MutableLiveData<T> {
    @Volatile var value: T? = null

    fun postValue(posted: T?) {
        Handler(Looper.getMainLooper()).post { value = posted }
    }
}
