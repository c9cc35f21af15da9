package app.workutil

import androidx.lifecycle.MutableLiveData
import java.util.function.Function

/** Posts [mapper]'s value of each input to [output] when it differs from the [current] one. */
class MappedLiveData(@JvmField val mapper: Function<Any?, Any?>, @JvmField val output: MutableLiveData<Any?>) {
    @JvmField val lock = Any()
    @JvmField var current: Any? = null
}
