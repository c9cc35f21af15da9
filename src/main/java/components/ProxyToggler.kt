package components

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

object ProxyToggler {
    /** Enables or disables the app's component [klass] through the package manager. */
    @JvmStatic
    fun setComponentEnabled(context: Context, klass: Class<*>, enabled: Boolean) {
        val state = if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        context.packageManager.setComponentEnabledSetting(ComponentName(context, klass), state, PackageManager.DONT_KILL_APP)
    }
}
