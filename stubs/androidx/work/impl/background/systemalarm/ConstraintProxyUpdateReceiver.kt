// Stand-in for WorkManager's ConstraintProxyUpdateReceiver (androidx.work), which no registry here serves: only its log tag.
package androidx.work.impl.background.systemalarm

class ConstraintProxyUpdateReceiver {
    companion object {
        @JvmField val TAG = "ConstraintProxyUpdateReceiver"
    }
}
