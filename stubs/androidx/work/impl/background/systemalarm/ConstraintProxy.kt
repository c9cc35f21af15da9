// Stand-in for WorkManager's constraint proxies (androidx.work), which no registry here serves: the receivers that are switched on or off as components.
package androidx.work.impl.background.systemalarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** A receiver that WorkManager enables while a constraint is tracked; without WorkManager here it does nothing on a broadcast. */
abstract class ConstraintProxy : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}

    class BatteryNotLowProxy : ConstraintProxy()

    class BatteryChargingProxy : ConstraintProxy()

    class StorageNotLowProxy : ConstraintProxy()

    class NetworkStateProxy : ConstraintProxy()
}
