package app.workcore

import android.app.Notification

/** The notification that a worker running in the foreground shows. */
class ForegroundDetails(@JvmField val notificationId: Int, @JvmField val notification: Notification)
