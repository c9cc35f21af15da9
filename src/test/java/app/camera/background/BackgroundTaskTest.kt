package app.camera.background

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.media.Image
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.r_2
import androidx.work.impl.background.systemalarm.ConstraintProxy
import app.idleMain
import app.startApp
import callbacks.CallbackHolder
import completion.CompletionHandle
import enginehost.LocalEngine
import io.flutter.plugins.camera.i_2
import io.flutter.plugins.camera.m_2
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBroadcastPendingResult
import processing.JobScheduler
import processing.StartStopToken
import requests.Request
import rotation.RotationPlugin
import sessions.SessionState
import store.EntryStore
import store.StoreEntry
import tasks.TaskRunner
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class BackgroundTaskTest {
    private val app = startApp()
    private val context = RuntimeEnvironment.getApplication()
    private val reply = LocalEngine.Reply()

    private fun pendingResult() = BroadcastReceiver.PendingResult(0, null, null, BroadcastReceiver.PendingResult.TYPE_UNREGISTERED, false, false, null, 0, 0)

    private fun finished(result: BroadcastReceiver.PendingResult) = Shadow.extract<ShadowBroadcastPendingResult>(result).future.isDone

    private fun state(proxy: Class<*>) = context.packageManager.getComponentEnabledSetting(ComponentName(context, proxy))

    @Test
    fun proxiesFollowTheExtrasAndTheBroadcastFinishes() {
        val intent = Intent().putExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", true).putExtra("KEY_NETWORK_STATE_PROXY_ENABLED", true)
        val result = pendingResult()
        BackgroundTask(intent, context, result, 0).run()
        // 1 is COMPONENT_ENABLED_STATE_ENABLED, 2 is COMPONENT_ENABLED_STATE_DISABLED.
        assertEquals(listOf(1, 2, 2, 1), listOf(ConstraintProxy.BatteryNotLowProxy::class.java, ConstraintProxy.BatteryChargingProxy::class.java,
            ConstraintProxy.StorageNotLowProxy::class.java, ConstraintProxy.NetworkStateProxy::class.java).map { state(it) })
        val failing = object : ContextWrapper(context) {
            override fun getPackageManager(): PackageManager = throw SecurityException()
        }
        val failed = pendingResult()
        assertTrue(runCatching { BackgroundTask(intent, failing, failed, 0).run() }.isFailure)
        assertTrue(finished(result) && finished(failed))
    }

    @Test
    fun workStartsOnceAndTheRunnerGetsItsTasks() {
        val scheduler = JobScheduler()
        val token = StartStopToken()
        val extras = r_2()
        BackgroundTask(scheduler, token, extras).run()
        BackgroundTask(scheduler, token, null).run()
        assertEquals(mapOf(token to extras), scheduler.started)
        val runner = TaskRunner()
        val tasks = listOf(Request() to CompletionHandle(), SessionState() to m_2(null, 0), CallbackHolder(null) to m_2(null, 1))
        tasks.forEachIndexed { i, (task, handle) -> BackgroundTask(runner, task, handle, i + 2).run() }
        assertEquals(tasks, runner.processed)
    }

    private class PlaneImage(bytes: ByteArray) : Image() {
        var closed = false
        private val plane = object : Plane() {
            private val buffer = ByteBuffer.wrap(bytes)
            override fun getRowStride() = bytes.size
            override fun getPixelStride() = 1
            override fun getBuffer() = buffer
        }
        override fun getFormat() = 256
        override fun getWidth() = 1
        override fun getHeight() = 1
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = arrayOf(plane)
        override fun close() { closed = true }
    }

    private fun capture(reply: LocalEngine.Reply) = CallbackHolder(i_2(i_2.Messenger(Handler(Looper.getMainLooper())), reply))

    @Test
    fun capturedImageIsSavedAndItsPathAnswered() {
        val capture = capture(reply)
        val file = File(context.cacheDir, "picture.jpg")
        val image = PlaneImage(byteArrayOf(1, 2, 3))
        BackgroundTask(image, file, capture, 5).run()
        idleMain()
        assertEquals("success ${file.absolutePath}", reply.toString())
        assertArrayEquals(byteArrayOf(1, 2, 3), file.readBytes())
        val failedReply = LocalEngine.Reply()
        val failedImage = PlaneImage(byteArrayOf(4))
        BackgroundTask(failedImage, File(file, "inside-a-file.jpg"), capture(failedReply), 5).run()
        idleMain()
        assertEquals("error IOError: Failed saving image", failedReply.toString())
        assertTrue(image.closed && failedImage.closed)
    }

    @Test
    fun entryIsAddedThenTheResultAnswers() {
        val store = EntryStore()
        val entry = StoreEntry()
        BackgroundTask(store, entry, reply).run()
        assertEquals(listOf(entry), store.entries)
        assertEquals("success null", reply.toString())
    }

    private fun call(method: String, arguments: Any?): LocalEngine.Reply =
        app.engine.call(RotationPlugin.CHANNEL, method, arguments).also { RotationPlugin.executor.submit {}.get() }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun rotateImageTurnsTheFileByItsOrientation() {
        val file = File(context.cacheDir, "turned.jpg")
        file.outputStream().use { Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        assertEquals("success ${file.path}", call("rotateImage", mapOf("path" to file.path, "save" to true)).toString())
        val turned = BitmapFactory.decodeFile(file.path)
        assertEquals(2 to 4, turned.width to turned.height)
        assertEquals(1, shadowOf(context.contentResolver).insertStatements.size)
        assertEquals("error error: IOexception", call("rotateImage", mapOf("path" to File(context.cacheDir, "none.jpg").path)).toString())
        assertEquals("notImplemented", call("flip", null).toString())
    }
}
