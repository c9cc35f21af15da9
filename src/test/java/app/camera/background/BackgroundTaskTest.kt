/*
 * Runs BackgroundTask, whose constructor overloads each pick a job, synchronously through run()
 * and checks the side effects. The jobs covered are enabling constraint proxy receivers from
 * broadcast extras, starting work on a scheduler, passing tasks to a runner, storing an entry with
 * a reply, and saving a captured image. The last test sends rotateImage and flip calls to
 * RotationPlugin's channel through the local engine. Replies are read through LocalEngine.Reply's
 * string form.
 */
package app.camera.background

import android.content.*
import android.graphics.*
import android.media.*
import android.os.*
import androidx.work.*
import androidx.work.impl.background.systemalarm.ConstraintProxy.*
import app.*
import callbacks.*
import completion.*
import enginehost.*
import io.flutter.plugins.camera.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadow.api.*
import org.robolectric.shadows.*
import processing.*
import requests.*
import rotation.*
import sessions.*
import store.*
import tasks.*
import java.io.*
import java.nio.*

@RunWith(RobolectricTestRunner::class)
class BackgroundTaskTest {
    private val app = startApp()
    private val context = app.application

    @Test
    fun proxiesFollowTheExtrasAndTheBroadcastFinishes() {
        val intent = Intent().putExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", true).putExtra("KEY_NETWORK_STATE_PROXY_ENABLED", true)
        val results = List(2) { BroadcastReceiver.PendingResult(0, null, null, 0, false, false, null, 0, 0) }
        BackgroundTask(intent, context, results[0], 0).run()
        // 1 and 2 are PackageManager's enabled and disabled component states. The two proxies
        // named by true extras are enabled, and the charging and storage proxies with no extra are
        // disabled.
        assertEquals(listOf(1, 2, 2, 1), listOf(BatteryNotLowProxy::class, BatteryChargingProxy::class, StorageNotLowProxy::class,
            NetworkStateProxy::class).map { context.packageManager.getComponentEnabledSetting(ComponentName(context, it.java)) })
        val failing = object : ContextWrapper(context) {
            override fun getPackageManager() = throw SecurityException()
        }
        // getPackageManager throws, so the second run fails, yet both pending results are done:
        // the broadcast is finished even when toggling fails.
        assertTrue(runCatching { BackgroundTask(intent, failing, results[1], 0).run() }.isFailure)
        assertTrue(results.all { Shadow.extract<ShadowBroadcastPendingResult>(it).future.isDone })
    }

    @Test
    fun workStartsTheRunnerGetsItsTasksAndTheStoreItsEntry() {
        val scheduler = JobScheduler()
        val token = StartStopToken()
        val extras = WorkerParameters.RuntimeExtras()
        BackgroundTask(scheduler, token, extras).run()
        assertEquals(mapOf(token to extras), scheduler.started)
        val runner = TaskRunner()
        val tasks = listOf(Request() to CompletionHandle(), SessionState() to MultiCallback(null, 0), CallbackHolder(null) to MultiCallback(null, 1))
        // The int argument i + 2 gives 2, 3 and 4 for the three task kinds. The runner records
        // each (task, handle) pair in dispatch order.
        tasks.forEachIndexed { i, (task, handle) -> BackgroundTask(runner, task, handle, i + 2).run() }
        assertEquals(tasks, runner.processed)
        val store = EntryStore()
        val entry = StoreEntry()
        val reply = LocalEngine.Reply()
        BackgroundTask(store, entry, reply).run()
        assertEquals(listOf(entry) to "success null", store.entries to reply.toString())
    }

    // A 1x1 Image of format 256 (ImageFormat.JPEG) with one plane that wraps the given bytes.
    // close only records that it was called.
    private class PlaneImage(val bytes: ByteArray) : Image() {
        var closed = false
        override fun getFormat() = 256
        override fun getWidth() = 1
        override fun getHeight() = 1
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = arrayOf(object : Plane() {
            override fun getRowStride() = 1
            override fun getPixelStride() = 1
            override fun getBuffer() = ByteBuffer.wrap(bytes)
        })
        override fun close() { closed = true }
    }

    @Test
    fun capturedImageIsSavedAndItsPathAnsweredOrAnIOErrorSent() {
        val file = File(context.cacheDir, "picture.jpg")
        val replies = List(2) { LocalEngine.Reply() }
        val images = List(2) { PlaneImage(byteArrayOf(1, 2, 3)) }
        // The second target is a path under a regular file, so writing it fails and that reply is
        // an IOError. Both images are closed either way.
        for ((i, target) in listOf(file, File(file, "in")).withIndex())
            BackgroundTask(images[i], target, CallbackHolder(PictureCaptureCallback(PictureCaptureCallback.Messenger(Handler(Looper.getMainLooper())), replies[i])), 5).run()
        idleMain()
        assertEquals("[success ${file.absolutePath}, error IOError: Failed saving image]", replies.toString())
        assertArrayEquals(byteArrayOf(1, 2, 3), file.readBytes())
        assertTrue(images.all { it.closed })
    }

    // Blocks on an empty task submitted to RotationPlugin.executor before reading the reply
    // string.
    private fun call(method: String, arguments: Any?) =
        app.engine.call(RotationPlugin.CHANNEL, method, arguments).also { RotationPlugin.executor.submit {}.get() }.toString()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun rotateImageTurnsTheFileByItsOrientation() {
        val file = File(context.cacheDir, "turned.jpg")
        // Left half red, right half blue: a quarter turn clockwise puts the red half on top.
        val halves = Bitmap.createBitmap(IntArray(32) { if (it % 8 < 4) Color.RED else Color.BLUE }, 8, 4, Bitmap.Config.ARGB_8888)
        file.outputStream().use { halves.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        ExifInterface(file.path).apply { setAttribute("Orientation", "6"); saveAttributes() }
        val jpeg = file.readBytes()
        // Only the start and the EXIF segment: the orientation reads 6, but nothing decodes.
        file.writeBytes(jpeg.copyOf(4 + (jpeg[4].toInt() and 255 shl 8) + (jpeg[5].toInt() and 255)) + byteArrayOf(-1, -39))
        assertEquals("success ${file.path}", call("rotateImage", mapOf("path" to file.path)))
        file.writeBytes(jpeg)
        // With save, the 8x4 image comes back 4 wide and 8 tall with red at the top pixel and blue
        // below it, and one insert reaches the content resolver.
        assertEquals("success ${file.path}", call("rotateImage", mapOf("path" to file.path, "save" to true)))
        BitmapFactory.decodeFile(file.path).run { assertEquals(listOf(4, 8, true, true), listOf(width, height, Color.red(getPixel(1, 1)) > 200, Color.blue(getPixel(1, 6)) > 200)) }
        assertEquals(1, shadowOf(context.contentResolver).insertStatements.size)
        // A missing file answers an IOexception error, and an unknown method answers
        // notImplemented.
        assertEquals("error error: IOexception", call("rotateImage", mapOf("path" to "none.jpg")))
        assertEquals("notImplemented", call("flip", null))
    }
}
