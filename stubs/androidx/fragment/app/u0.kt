// Stand-in for the fragment library's transition support: a, the platform transition implementation.
package androidx.fragment.app

object u0 {
    @JvmField val a = B0_2()
}
