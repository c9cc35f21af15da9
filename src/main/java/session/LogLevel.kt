package session

import android.util.Log

/** How grave a session's log line is, with its Android log priority. */
enum class LogLevel(@JvmField val priority: Int) { WARNING(Log.WARN) }
