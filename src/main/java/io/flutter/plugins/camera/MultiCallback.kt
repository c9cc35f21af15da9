/*
 * Bundles camera, image, track-selection, event-store and in-app-purchase callbacks in one class
 * whose constructor pairs a target object with a kind code. Each callback casts target to the type
 * it needs, so invoking a callback on an instance built for another purpose throws
 * ClassCastException. Every kind of execute runs its SQL inside a transaction that is marked
 * successful only after all its steps finish, and ends that transaction in a finally block. The
 * billing methods e, f, g, h and i turn a BillingStatus into a response through PigeonConverter
 * and pass the result to the ReplyResult held in target.
 */
package io.flutter.plugins.camera

import android.util.Base64
import android.view.View

import billing.BillingStatus

import builders.ContextBuilder

import callbacks.ValueReply
import callbacks.VoidReply

import codecs.PriorityMapping

import collect.BuiltList
import collect.ListConverter

import com.android.billingclient.api.PurchaseHistoryRecord
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

import contexts.SendContext

import convert.PigeonConverter

import core.AvailabilityFetcher
import core.ImageFrame

import futures.Completer
import futures.CompleterResolver

import holders.FieldBundle

import imaging.CapturingFunction
import imaging.ImageAvailableListener
import imaging.ImageSource

import io.flutter.plugins.inapppurchase.PurchaseHistoryItem
import io.flutter.plugins.inapppurchase.PurchaseHistoryResponse
import io.flutter.plugins.inapppurchase.PurchasesResponse

import java.util.Collections
import java.util.concurrent.Executor

import lambdas.ValueCallback

import logging.Logger

import metrics.DropReason
import metrics.MetricsSnapshot

import org.json.JSONArray
import org.json.JSONObject

import reply.ReplyResult

import runtime.Uploader

import selection.CandidateTrack
import selection.SelectorParameters
import selection.TrackInfoFactory

import session.CaptureSession
import session.ZslControl

import store.SqlEventStore

import sync.CriticalSection

import tracks.TrackGroup

import views.ViewMatcher

/**
 * Implements several single-method callback interfaces; [kind] selects which behaviour is used and [target] holds its target.
 */
class MultiCallback(@JvmField val target: Any?, @JvmField val kind: Int) : OnCompleteListener<Any?>, TrackInfoFactory, CriticalSection,
    CompleterResolver, ImageAvailableListener, OnSuccessListener<Any?>, ViewMatcher {

    /**
     * When kind is 20 the work is queued on the capture session's executor. Otherwise it goes to the
     * availability fetcher's executor. The returned string is only a label and is not a result.
     */
    override fun attachCompleter(completer: Completer?): Any {
        // Both branches wrap the completer in a PostedStep and queue it on the target's executor,
        // so that work runs on the executor rather than on the calling thread.
        when (kind) {
            20 -> {
                val session = target as CaptureSession
                session.executor.execute(PostedStep(23, session, completer))
                return "updateSessionConfigAsync"
            }
            else -> {
                // Any kind other than 20 must be built with an AvailabilityFetcher target, and its
                // executor field is cast to Executor before use.
                val fetcher = target as AvailabilityFetcher
                (fetcher.executor as Executor).execute(PostedStep(28, fetcher, completer))
                return "FetchData for CameraAvailability"
            }
        }
    }

    /**
     * target must be an array of classes, and the view matches if it is an instance of any of
     * them. An empty array matches nothing, and a null view never matches because isInstance(null)
     * is false.
     */
    override fun matches(view: View?): Boolean {
        val classes = target as Array<Class<*>>
        for (i in classes.indices) {
            if (classes[i].isInstance(view)) {
                return true
            }
        }
        return false
    }

    override fun onImageAvailable(source: ImageSource) {
        val zslControl = target as ZslControl
        // Only IllegalStateException is caught and logged, and the frame is then dropped; other
        // exceptions reach the caller. A null image, meaning none is ready, is skipped.
        try {
            val image: ImageFrame? = source.acquireLatestImage()
            if (image != null) {
                zslControl.imageBuffer.enqueue(image)
            }
        } catch (e: IllegalStateException) {
            Logger.warn("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.message)
        }
    }

    /**
     * Builds one CandidateTrack per track in group, each with the same parameters and that track's
     * own entry of formatSupport. formatSupport needs at least group.length entries or indexing
     * throws. For a group of 3 tracks the list holds 3 candidates with trackIndex 0, 1 and 2.
     */
    override fun create(rendererIndex: Int, group: TrackGroup, formatSupport: IntArray): BuiltList {
        val parameters = target as SelectorParameters
        val builder = ListConverter.builder()
        for (trackIndex in 0 until group.length) {
            builder.add(CandidateTrack(rendererIndex, group, trackIndex, parameters, formatSupport[trackIndex]))
        }
        return builder.build()
    }

    override fun execute(): Any? {
        when (kind) {
            16 -> {
                // Kind 16 expects an Uploader target whose metrics store is an SqlEventStore.
                // Clearing the dropped-event rows and stamping the upload time share one
                // transaction, so either both are committed or neither is.
                val store = (target as Uploader).metricsStore as SqlEventStore
                val database = store.getDatabase()
                database.beginTransaction()
                try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime())
                        .execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return null
            }
            17 -> {
                // Kind 17 starts bundle with an empty list in second and an empty string in
                // fourth. It then passes bundle and droppedCounts to CapturingFunction, which
                // reads every dropped-event row, and casts the cursor helper's result to
                // MetricsSnapshot.
                val store = target as SqlEventStore
                val bundle = FieldBundle()
                bundle.first = null
                bundle.second = ArrayList<Any?>()
                bundle.third = null
                bundle.fourth = ""
                val droppedCounts = HashMap<Any?, Any?>()
                val database = store.getDatabase()
                database.beginTransaction()
                val snapshot = try {
                    val result = SqlEventStore.withCursor(
                        database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", arrayOf<String>()),
                        CapturingFunction(store, droppedCounts, bundle, 9)
                    ) as MetricsSnapshot
                    database.setTransactionSuccessful()
                    result
                } finally {
                    database.endTransaction()
                }
                return snapshot
            }
            18 -> {
                val store = target as SqlEventStore
                // The cutoff is the current time minus the maximum event age. For example, a clock
                // at 100000 with a max age of 60000 gives 40000, so only rows with timestamp_ms
                // below 40000 are counted and deleted.
                val cutoff = store.clock.getTime() - store.config.maxEventAgeMs
                val database = store.getDatabase()
                database.beginTransaction()
                val deleted = try {
                    val args = arrayOf(cutoff.toString())
                    // Drops are recorded per transport before the delete, in the same transaction
                    // and with the same args array, so the recorded counts describe exactly the
                    // rows removed afterwards.
                    val cursor = database.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        args
                    )
                    try {
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val transportName = cursor.getString(1)
                            store.recordDroppedEvents(count, DropReason.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        cursor.close()
                    }
                    // The returned count is the total number of rows deleted across all
                    // transports.
                    val count = database.delete("events", "timestamp_ms < ?", args)
                    database.setTransactionSuccessful()
                    count
                } finally {
                    database.endTransaction()
                }
                return deleted
            }
            else -> {
                // Any other kind expects a FieldBundle whose second holds the SqlEventStore and
                // whose third holds a ContextBuilder. The join with DISTINCT yields each transport
                // context only once, and only if it still has at least one event.
                val bundle = target as FieldBundle
                val database = (bundle.second as SqlEventStore).getDatabase()
                database.beginTransaction()
                val contexts = try {
                    val cursor = database.rawQuery(
                        "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        arrayOf<String>()
                    )
                    val list = try {
                        val result = ArrayList<Any?>()
                        while (cursor.moveToNext()) {
                            val builder = SendContext.builder()
                            builder.setBackendName(cursor.getString(1))
                            builder.priority = PriorityMapping.fromInt(cursor.getInt(2))
                            val extras = cursor.getString(3)
                            // Extras are stored as Base64 text. A null column stays null rather
                            // than becoming an empty array.
                            builder.extras = if (extras == null) null else Base64.decode(extras, Base64.DEFAULT)
                            result.add(builder.build())
                        }
                        result
                    } finally {
                        cursor.close()
                    }
                    database.setTransactionSuccessful()
                    list
                } finally {
                    database.endTransaction()
                }
                // Scheduling starts after the transaction has ended, so the database is not held
                // while each context is passed to schedule with the arguments 1 and false.
                val size = contexts.size
                var i = 0
                while (i < size) {
                    val context = contexts[i] as SendContext
                    i++
                    (bundle.third as ContextBuilder).schedule(context, 1, false)
                }
                return null
            }
        }
    }

    /**
     * e replies with the converted response and nothing else.
     */
    fun e(status: BillingStatus?) {
        (target as ReplyResult).success(PigeonConverter.toResponse(status))
    }

    /**
     * f and g both set b to an empty string next to the converted response and differ only in the
     * result class they build.
     */
    fun f(status: BillingStatus?) {
        val reply = target as ReplyResult
        val response = PigeonConverter.toResponse(status)
        val result = io.flutter.plugins.inapppurchase.h_2()
        result.response = response
        result.b = ""
        reply.success(result)
    }

    fun g(status: BillingStatus?) {
        val reply = target as ReplyResult
        val response = PigeonConverter.toResponse(status)
        val result = io.flutter.plugins.inapppurchase.k()
        result.response = response
        result.b = ""
        reply.success(result)
    }

    /**
     * h builds each history item from the record's JSON. The token falls back to purchaseToken
     * when token is absent, productIds falls back to a single productId, and quantity defaults to
     * 1. A null list gives an empty purchases list rather than an error.
     */
    fun h(status: BillingStatus?, list: List<*>?) {
        val reply = target as ReplyResult
        val response = PigeonConverter.toResponse(status)
        val purchases: List<Any?>?
        if (list == null) {
            purchases = Collections.EMPTY_LIST
        } else {
            val records = ArrayList<Any?>()
            for (record in list as List<PurchaseHistoryRecord>) {
                val json: JSONObject = record.c
                val purchaseTime: Long = json.optLong("purchaseTime")
                val purchaseToken = json.optString("token", json.optString("purchaseToken"))
                val signature = record.b
                val productIds = ArrayList<Any?>()
                if (json.has("productIds")) {
                    val array: JSONArray? = json.optJSONArray("productIds")
                    if (array != null) {
                        for (i in 0 until array.length()) {
                            productIds.add(array.optString(i))
                        }
                    }
                } else if (json.has("productId")) {
                    productIds.add(json.optString("productId"))
                }
                val developerPayload = json.optString("developerPayload")
                val originalJson = record.a
                val quantity: Long = json.optInt("quantity", 1).toLong()
                val item = PurchaseHistoryItem()
                item.quantity = quantity
                item.purchaseTime = purchaseTime
                item.developerPayload = developerPayload
                // A null originalJson, token or signature throws IllegalStateException and stops
                // the loop, so reply.success is not reached for any record.
                if (originalJson == null) {
                    throw IllegalStateException("Nonnull field \"originalJson\" is null.")
                }
                item.originalJson = originalJson
                if (purchaseToken == null) {
                    throw IllegalStateException("Nonnull field \"purchaseToken\" is null.")
                }
                item.purchaseToken = purchaseToken
                if (signature == null) {
                    throw IllegalStateException("Nonnull field \"signature\" is null.")
                }
                item.signature = signature
                item.productIds = productIds
                records.add(item)
            }
            purchases = records
        }
        val result = PurchaseHistoryResponse()
        result.response = response
        if (purchases == null) {
            throw IllegalStateException("Nonnull field \"purchases\" is null.")
        }
        result.purchases = purchases
        reply.success(result)
    }

    /**
     * i leaves the list conversion to PigeonConverter.toPurchases and throws instead of replying
     * if that conversion returns null.
     */
    fun i(status: BillingStatus?, list: List<*>?) {
        val reply = target as ReplyResult
        val response = PigeonConverter.toResponse(status)
        val purchases = PigeonConverter.toPurchases(list)
        val result = PurchasesResponse()
        result.response = response
        if (purchases == null) {
            throw IllegalStateException("Nonnull field \"purchases\" is null.")
        }
        result.purchases = purchases
        reply.success(result)
    }

    /**
     * When kind is 13 only success or failure is reported. Otherwise the task's result is passed on.
     */
    override fun onComplete(task: Task<Any?>) {
        // Kind 13 expects a VoidReply target. Every other kind expects a ValueReply and forwards
        // task.result on success. A failed task forwards task.exception in both cases.
        when (kind) {
            13 -> {
                val reply = target as VoidReply
                if (task.isSuccessful) {
                    reply.success()
                } else {
                    reply.error(task.exception)
                }
            }
            else -> {
                val reply = target as ValueReply
                if (task.isSuccessful) {
                    reply.success(task.result)
                } else {
                    reply.error(task.exception)
                }
            }
        }
    }

    /**
     * target must be a ValueCallback, and the result is passed to it unchanged.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            24 -> {
                (target as ValueCallback).invoke(result)
            }
            else -> {
                (target as ValueCallback).invoke(result)
            }
        }
    }
}
