// Stand-in for the fragment library's special-effects operation on fragment c: keeps its effects until each completes.
package androidx.fragment.app

class G0_2(@JvmField val c: Fragment) {
    @JvmField val effects = ArrayList<f_2>()

    /** Completes [effect]: it leaves this operation's effects. */
    fun c(effect: f_2) {
        effects.remove(effect)
    }
}
