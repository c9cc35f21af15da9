/*
 * Posts a work item's notification, tagged with the work id's string and the details' notification
 * id, then completes the future with null; a throwable from any step fails the future instead.
 */
package app.tasks

import android.app.NotificationManager
import android.content.Context
import app.workcore.ForegroundDetails
import app.workfuture.SettableResultFuture
import app.workutil.ForegroundUpdater
import java.util.UUID

/** Kind 1: shows the [details] notification of the work [id], then completes [future] (with the failure, if any). */
class TaskRunnable(
    @JvmField val updater: ForegroundUpdater,
    @JvmField val future: SettableResultFuture,
    @JvmField val id: UUID,
    @JvmField val details: ForegroundDetails,
    @JvmField val context: Context,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        try {
            // The !! turns a missing NotificationManager into a NullPointerException, which the
            // catch passes to the future.
            val notifications = context.getSystemService(NotificationManager::class.java)!!
            notifications.notify(id.toString(), details.notificationId, details.notification)
            future.set(null)
        } catch (e: Throwable) {
            future.setException(e)
        }
    }
}
