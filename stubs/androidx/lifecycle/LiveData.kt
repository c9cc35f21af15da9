// Stand-in for the lifecycle library's live data: keeps its observers; j removes one.
package androidx.lifecycle

open class LiveData {
    @JvmField val observers = LinkedHashSet<G_2>()

    fun j(observer: G_2) {
        observers.remove(observer)
    }
}
