package compat

import android.content.Context
import android.os.Process

object PermissionHelper {
    /** 0 when this process holds [permission], else -1. */
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int =
        context.checkPermission(permission, Process.myPid(), Process.myUid())
}
