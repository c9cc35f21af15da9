package app.workutil

import android.content.Context
import app.common.WorkSpecRecord
import app.workfuture.SettableResultFuture
import java.util.UUID

/** Puts [worker] in the foreground with the details it gives; [future] follows that update. */
class ForegroundUpdateTask(
    @JvmField val future: SettableResultFuture,
    @JvmField val workSpec: WorkSpecRecord,
    @JvmField val foregroundUpdater: ForegroundUpdater,
    @JvmField val context: Context,
    @JvmField val worker: Worker,
) {
    class Worker(@JvmField val params: Parameters)

    class Parameters(@JvmField val id: UUID)

    companion object {
        @JvmField val TAG = "WorkForegroundRunnable"
    }
}
