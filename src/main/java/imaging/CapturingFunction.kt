package imaging

import android.database.Cursor
import functions.ValueFunction
import holders.FieldBundle
import metrics.MetricsSnapshot
import store.SqlEventStore

/**
 * Reads a cursor; [kind] picks how. 9: the rows (log source, reason, count) of log_event_dropped go into
 * [droppedCounts] by source, each source's counts into the list in [bundle].second, and a [MetricsSnapshot] of them
 * is returned, its window running from the last metrics upload ([bundle].first) to now ([bundle].third).
 */
class CapturingFunction(
    @JvmField val store: SqlEventStore,
    @JvmField val droppedCounts: HashMap<Any?, Any?>,
    @JvmField val bundle: FieldBundle,
    @JvmField val kind: Int
) : ValueFunction {
    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any?): Any? {
        when (kind) {
            9 -> {
                val cursor = value as Cursor
                while (cursor.moveToNext()) {
                    val counts = droppedCounts.getOrPut(cursor.getString(0)) { HashMap<Int, Long>() } as HashMap<Int, Long>
                    counts[cursor.getInt(1)] = cursor.getLong(2)
                }
                val sources = bundle.second as ArrayList<Any?>
                sources.addAll(droppedCounts.entries)
                bundle.first = store.getDatabase().rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state", arrayOf())
                    .use { state -> if (state.moveToNext()) state.getLong(0) else 0L }
                bundle.third = store.clock.getTime()
                return MetricsSnapshot(bundle.first as Long, bundle.third as Long, sources, bundle.fourth as String)
            }
            else -> return null
        }
    }
}
