// Stand-in for the lifecycle library's live data: keeps its observers; removeObserver removes one.
package androidx.lifecycle

open class LiveData {
    @JvmField val observers = LinkedHashSet<Observer>()

    fun removeObserver(observer: Observer) {
        observers.remove(observer)
    }
}
