package store

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import functions.ValueFunction
import metrics.DropReason

/** The transport's events waiting for upload, their send contexts and the counts of events dropped, in SQLite. */
class SqlEventStore(context: Context, @JvmField val clock: Clock, @JvmField val config: Config) {
    private val helper = object : SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras TEXT)")
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL REFERENCES transport_contexts (_id), transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))")
            db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)")
            db.execSQL("INSERT INTO global_log_event_state (last_metrics_upload_ms) VALUES (?)", arrayOf(clock.getTime()))
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    fun getDatabase(): SQLiteDatabase = helper.writableDatabase

    /** Adds [count] to the events dropped from [logSource] for [reason]. */
    fun recordDroppedEvents(count: Int, reason: DropReason, logSource: String?) {
        val database = getDatabase()
        database.execSQL(
            "INSERT OR IGNORE INTO log_event_dropped (log_source, reason, events_dropped_count) VALUES (?, ?, 0)",
            arrayOf(logSource, reason.number)
        )
        database.execSQL(
            "UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
            arrayOf(count, logSource, reason.number)
        )
    }

    /** The time in milliseconds. */
    fun interface Clock {
        fun getTime(): Long
    }

    /** Events older than [maxEventAgeMs] are dropped. */
    class Config(@JvmField val maxEventAgeMs: Long)

    companion object {
        const val DATABASE_NAME = "transport_events.db"

        /** Hands [cursor] to [function] and closes it after; the function's value is returned. */
        @JvmStatic
        fun withCursor(cursor: Cursor, function: ValueFunction): Any? {
            try {
                return function.apply(cursor)
            } finally {
                cursor.close()
            }
        }
    }
}
