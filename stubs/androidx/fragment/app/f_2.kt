// Stand-in for the fragment library's special effect, with c, the info that names its operation a.
package androidx.fragment.app

class f_2(@JvmField val c: Info) {
    class Info(@JvmField val a: G0_2)
}
