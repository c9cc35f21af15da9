// Stand-in for the Play Billing library's logger: zzl logs a warning.
package com.google.android.gms.internal.play_billing

import android.util.Log

object zze {
    @JvmStatic
    fun zzl(tag: String, message: String) {
        Log.w(tag, message)
    }
}
