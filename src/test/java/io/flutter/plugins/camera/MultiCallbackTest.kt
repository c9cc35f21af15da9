/*
 * Tests the camera package's MultiCallback, whose behaviour depends on the object and integer it
 * is built with. It runs against a SqlEventStore, camera session pieces, a view matcher, track
 * selection and billing replies. The store reads time through a lambda over now, so tests move the
 * clock by assigning now, and they insert events straight into the store's database. Store work
 * runs through execute with kind 16, 17 or 18. Billing results land in LocalEngine replies, whose
 * stored value and answer count the tests read.
 */
package io.flutter.plugins.camera

import android.app.job.JobScheduler
import android.content.ComponentName
import android.widget.Button
import android.widget.TextView
import billing.BillingStatus
import builders.ContextBuilder
import callbacks.ValueReply
import callbacks.VoidReply
import com.android.billingclient.api.PurchaseHistoryRecord
import com.google.android.gms.tasks.TaskCompletionSource
import core.AvailabilityFetcher
import core.ImageFrame
import enginehost.LocalEngine
import futures.Completer
import holders.FieldBundle
import imaging.ImageSource
import metrics.MetricsSnapshot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import runtime.Uploader
import selection.CandidateTrack
import selection.SelectorParameters
import session.CaptureSession
import session.ZslControl
import store.SqlEventStore
import tracks.TrackGroup
import io.flutter.plugins.inapppurchase.PurchaseHistoryResponse as HistoryResult

@RunWith(RobolectricTestRunner::class)
class m_2Test {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Current time in milliseconds for the store. Tests change it to move events past the age
     * limit.
     */
    private var now = 10_000L
    /**
     * The 3000 ms limit decides which events count as too old in the cleanup test.
     */
    private val store = SqlEventStore(context, { now }, SqlEventStore.Config(3_000))
    private val database = store.getDatabase()

    /**
     * Adds a raw event row with a context id, a transport name and a timestamp.
     */
    private fun event(contextId: Int, transport: String, timestampMs: Long) = database.execSQL(
        "INSERT INTO events (context_id, transport_name, timestamp_ms) VALUES (?, ?, ?)", arrayOf(contextId, transport, timestampMs)
    )

    /**
     * Kind 17 reads the store's current metrics snapshot.
     */
    private fun snapshot() = MultiCallback(store, 17).execute() as MetricsSnapshot

    @Test
    fun attachCompleterRunsOnTheSessionOrTheFetcher() {
        val session = CaptureSession(Runnable::run)
        session.pendingConfiguration = "preview"
        val updated = Completer()
        // Kind 20 applies the session's pending configuration, completes the completer and returns
        // a label.
        assertEquals("updateSessionConfigAsync", MultiCallback(session, 20).attachCompleter(updated))
        assertEquals("preview", session.configuration)
        assertTrue(updated.isDone)
        val fetcher = AvailabilityFetcher(java.util.concurrent.Executor(Runnable::run))
        fetcher.availability = 2
        val fetched = Completer()
        // Kind 0 on an availability fetcher completes the completer with the current availability.
        assertEquals("FetchData for CameraAvailability", MultiCallback(fetcher, 0).attachCompleter(fetched))
        assertEquals(2, fetched.value)
    }

    @Test
    fun matchesAnyOfTheClasses() {
        // Matches a view that is an instance of any listed class, so a plain View and null do not
        // match.
        val matcher = MultiCallback(arrayOf<Class<*>>(Button::class.java, TextView::class.java), 0)
        assertTrue(matcher.matches(TextView(context)))
        assertFalse(matcher.matches(android.view.View(context)))
        assertFalse(matcher.matches(null))
    }

    @Test
    fun latestImageGoesToTheBufferAndAFailedAcquireIsLogged() {
        val zsl = ZslControl(2)
        val source = ImageSource()
        source.frames.addAll(listOf(ImageFrame(1), ImageFrame(2)))
        val listener = MultiCallback(zsl, 0)
        // Each call takes the latest frame, and after two calls only the frame with timestamp 2 is
        // in the buffer.
        listener.onImageAvailable(source)
        listener.onImageAvailable(source)
        assertEquals(listOf(2L), zsl.imageBuffer.images.map { it.timestampNs })
        source.closed = true
        // With the source closed, acquiring fails and one log entry is written instead of an
        // exception being thrown.
        listener.onImageAvailable(source)
        assertTrue(ShadowLog.getLogsForTag("ZslControlImpl").single().msg.startsWith("Failed to acquire latest image"))
    }

    @Test
    fun createBuildsOneCandidatePerTrack() {
        val group = TrackGroup(2)
        // Creates one candidate per entry of the support array: index 0 gets 4 and index 1 gets 3,
        // each tied to the group and to renderer 1.
        val tracks = MultiCallback(SelectorParameters(), 0).create(1, group, intArrayOf(4, 3)).map { it as CandidateTrack }
        assertEquals(listOf(0 to 4, 1 to 3), tracks.map { it.trackIndex to it.formatSupport })
        assertTrue(tracks.all { it.group === group && it.rendererIndex == 1 })
    }

    @Test
    fun oldEventsAreDroppedAndCountedPerTransport() {
        database.execSQL("INSERT INTO transport_contexts VALUES (1, 'cct', 0, NULL)")
        event(1, "log", 6_000)
        event(1, "crash", 6_999)
        event(1, "log", 7_000)
        // At 10000 with the 3000 ms limit, events before 7000 are too old. The rows at 6000 and
        // 6999 are deleted, giving 2, and the row at 7000 stays.
        assertEquals(2, MultiCallback(store, 18).execute())
        now = 11_000
        // At 11000 the cutoff moves to 8000, so the remaining event at 7000 is deleted too.
        assertEquals(1, MultiCallback(store, 18).execute())
        // Drops are counted per transport and then under an inner key of 1, the same key the
        // metrics test gets for MESSAGE_TOO_OLD. That gives two log drops and one crash drop.
        assertEquals(mapOf("log" to mapOf(1 to 2L), "crash" to mapOf(1 to 1L)), snapshot().droppedCounts.associate { (it as Map.Entry<*, *>).toPair() })
        // The events table is empty once both cleanups have run.
        assertEquals(0L, android.database.DatabaseUtils.queryNumEntries(database, "events"))
    }

    @Test
    fun metricsAreReadThenClearedAndStamped() {
        store.recordDroppedEvents(5, metrics.DropReason.MESSAGE_TOO_OLD, "log")
        now = 15_000
        val before = snapshot()
        // The window starts at 10000, the clock value before it moved, and ends at the read time
        // of 15000.
        assertEquals(10_000L to 15_000L, before.windowStartMs to before.windowEndMs)
        assertEquals(mapOf(1 to 5L), (before.droppedCounts.single() as Map.Entry<*, *>).value)
        now = 20_000
        // Kind 16 on an Uploader clears the metrics and restarts the window at the current time,
        // 20000.
        assertNull(MultiCallback(Uploader(store), 16).execute())
        val after = snapshot()
        assertEquals(20_000L, after.windowStartMs)
        assertTrue(after.droppedCounts.isEmpty())
    }

    @Test
    fun contextsWithEventsAreScheduled() {
        // Context 1 gets priority 2 and extras stored as Base64, while context 2 has no events.
        database.execSQL("INSERT INTO transport_contexts VALUES (1, 'cct', 2, ?)", arrayOf(android.util.Base64.encodeToString(byteArrayOf(7), 0)))
        database.execSQL("INSERT INTO transport_contexts VALUES (2, 'idle', 0, NULL)")
        event(1, "log", 9_000)
        val bundle = FieldBundle()
        bundle.second = store
        bundle.third = ContextBuilder(context, ComponentName(context, "Uploads"))
        // Kind 0 on the bundle schedules exactly one job, for the context that has events,
        // carrying its backend name, its priority, attempt 1 and its extras.
        assertNull(MultiCallback(bundle, 0).execute())
        val job = context.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single()
        assertEquals(listOf("cct", 2, 1), listOf(job.extras.getString("backendName"), job.extras.getInt("priority"), job.extras.getInt("attemptNumber")))
        // encodeToString with flag 0 ends the text with a line break, so the value is trimmed
        // before comparing.
        assertEquals("Bw==", job.extras.getString("extras")?.trim())
    }

    @Test
    fun billingAnswersGoToTheirReplies() {
        val status = BillingStatus(0, "ok")
        val response = mapOf("responseCode" to 0, "debugMessage" to "ok")
        val replies = List(4) { LocalEngine.Reply() }
        // Each billing status goes to its own reply, and the tests then read the fields of each
        // stored value.
        MultiCallback(replies[0], 0).e(status)
        MultiCallback(replies[1], 0).f(status)
        MultiCallback(replies[2], 0).g(status)
        MultiCallback(replies[3], 0).i(status, listOf("p"))
        assertEquals(response, replies[0].value)
        assertEquals(response, (replies[1].value as io.flutter.plugins.inapppurchase.h_2).response)
        assertEquals("", (replies[2].value as io.flutter.plugins.inapppurchase.k).b)
        assertEquals(listOf("p"), (replies[3].value as io.flutter.plugins.inapppurchase.PurchasesResponse).purchases)
    }

    @Test
    fun historyIsMappedFromTheRecordsJson() {
        val reply = LocalEngine.Reply()
        val json = """{"purchaseTime":5,"purchaseToken":"t","productIds":["a","b"],"developerPayload":"d"}"""
        // The record's JSON fills the item fields, with quantity 1 because the JSON gives none.
        // The signature comes from the record itself.
        MultiCallback(reply, 0).h(BillingStatus(0, ""), listOf(PurchaseHistoryRecord(json, "s")))
        val item = (reply.value as HistoryResult).purchases.single() as io.flutter.plugins.inapppurchase.PurchaseHistoryItem
        assertEquals(listOf(1L, 5L, "d", json, "t", "s", listOf("a", "b")),
            listOf(item.quantity, item.purchaseTime, item.developerPayload, item.originalJson, item.purchaseToken, item.signature, item.productIds))
        // A null record list gives an empty purchase list.
        MultiCallback(reply, 0).h(BillingStatus(0, ""), null)
        assertTrue((reply.value as HistoryResult).purchases.isEmpty())
    }

    @Test
    fun incompleteRecordsAndMissingPurchasesFailWithoutAReply() {
        val reply = LocalEngine.Reply()
        // A missing signature fails with a message that names the field, and a null purchase list
        // fails with IllegalStateException. Neither case answers the reply.
        val noSignature = runCatching { MultiCallback(reply, 0).h(BillingStatus(0, ""), listOf(PurchaseHistoryRecord("{}", null))) }
        assertEquals("Nonnull field \"signature\" is null.", noSignature.exceptionOrNull()?.message)
        assertTrue(runCatching { MultiCallback(reply, 0).i(BillingStatus(0, ""), null) }.exceptionOrNull() is IllegalStateException)
        assertEquals(0, reply.answered)
    }

    @Test
    fun taskOutcomesGoToTheReplies() {
        val answers = ArrayList<Any?>()
        val voidReply = object : VoidReply {
            override fun success() { answers.add("done") }
            override fun error(error: Exception?) { answers.add(error) }
        }
        val valueReply = object : ValueReply {
            override fun success(value: Any?) { answers.add(value) }
            override fun error(error: Exception?) { answers.add(error) }
        }
        val failure = IllegalStateException("no")
        val succeeded = TaskCompletionSource<Any?>().apply { setResult(3) }.task
        val failed = TaskCompletionSource<Any?>().apply { setException(failure) }.task
        // Kind 13 reports a void success or the task's exception, and kind 0 below reports the
        // task's value or its exception.
        MultiCallback(voidReply, 13).onComplete(succeeded)
        MultiCallback(voidReply, 13).onComplete(failed)
        MultiCallback(valueReply, 0).onComplete(succeeded)
        MultiCallback(valueReply, 0).onComplete(failed)
        // Kind 24 passes the success value to the value callback.
        MultiCallback(lambdas.ValueCallback { answers.add("got $it") }, 24).onSuccess(4)
        assertEquals(listOf("done", failure, 3, failure, "got 4"), answers)
    }
}
