// Stand-in for the fragment library's transition effect: o, whether the transaction is a pop; n, the shared element names.
package androidx.fragment.app

class n_2(@JvmField val o: Boolean, @JvmField val n: List<String>)
