/*
 * Runs one of several unrelated jobs on some executor, picked by an integer code, with its
 * operands held in three untyped slots that run() casts back to the types the chosen branch
 * expects. Codes 0 through 6 each have their own branch, and any other code falls to a method-call
 * handler that rotates images. Two typed constructors set code 1 and code 6. The general
 * constructor leaves the slot layout to the caller, and a value of the wrong type in a slot fails
 * with ClassCastException only when run() executes. Code 6 stores its arguments out of parameter
 * order: the entry in primary, the result in secondary and the store in tertiary.
 */
package app.camera.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.media.Image
import android.provider.MediaStore
import androidx.work.WorkerParameters
import androidx.work.impl.background.systemalarm.ConstraintProxy
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver
import callbacks.CallbackHolder
import channel.MethodResult
import completion.CompletionHandle
import components.ProxyToggler
import exif.ExifReader
import imaging.BitmapUtils
import invocation.MethodInvocation
import io.flutter.plugins.camera.MultiCallback
import io.flutter.plugins.camera.PictureCaptureCallback
import io.flutter.plugins.camera.PostedStep
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import logging.LoggerRegistry
import processing.JobScheduler
import processing.StartStopToken
import requests.Request
import rotation.RotationPlugin
import sessions.SessionState
import store.EntryStore
import store.StoreEntry
import tasks.TaskRunner

/** Runnable that performs one of several tasks, selected by [type]. */
class BackgroundTask : Runnable {
    /**
     * Selects the branch in run(): 0 toggles proxies, 1 starts work, 2–4 delegate to TaskRunner, 5
     * saves an image, 6 adds a store entry, and any other value handles a method call.
     */
    val type: Int
    /**
     * The meaning and type of each slot depend on type; for example, code 0 reads an Intent here,
     * while code 5 reads an Image.
     */
    val primary: Any?
    val secondary: Any?
    val tertiary: Any?

    constructor(primary: Any?, secondary: Any?, tertiary: Any?, type: Int) {
        this.type = type
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    constructor(processor: JobScheduler, startStopToken: StartStopToken, runtimeExtras: WorkerParameters.RuntimeExtras?) {
        this.type = 1
        this.primary = processor
        this.secondary = startStopToken
        this.tertiary = runtimeExtras
    }

    /**
     * The parameter order differs from the slot order, and run()'s code-6 branch reads the slots
     * in this layout.
     */
    constructor(store: EntryStore?, entry: StoreEntry?, result: MethodResult?) {
        this.type = 6
        this.tertiary = store
        this.primary = entry
        this.secondary = result
    }

    override fun run() {
        when (type) {
            0 -> {
                val intent = this.primary as Intent
                val pendingResult = this.tertiary as BroadcastReceiver.PendingResult
                val context = this.secondary as Context
                // The finally block guarantees the broadcast's pending result is finished even if
                // reading extras or toggling a component throws.
                try {
                    // A missing extra reads as false, so the matching proxy component is disabled.
                    val batteryNotLow = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false)
                    val batteryCharging = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false)
                    val storageNotLow = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false)
                    val networkState = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false)
                    LoggerRegistry.get().debug(ConstraintProxyUpdateReceiver.TAG, "Updating proxies: (BatteryNotLowProxy (${batteryNotLow})," +
                            " BatteryChargingProxy (${batteryCharging})," +
                            " StorageNotLowProxy (${storageNotLow})," +
                            " NetworkStateProxy (${networkState}), "
                    )
                    ProxyToggler.setComponentEnabled(context, ConstraintProxy.BatteryNotLowProxy::class.java, batteryNotLow)
                    ProxyToggler.setComponentEnabled(context, ConstraintProxy.BatteryChargingProxy::class.java, batteryCharging)
                    ProxyToggler.setComponentEnabled(context, ConstraintProxy.StorageNotLowProxy::class.java, storageNotLow)
                    ProxyToggler.setComponentEnabled(context, ConstraintProxy.NetworkStateProxy::class.java, networkState)
                } finally {
                    pendingResult.finish()
                }
            }
            1 -> {
                val processor = this.primary as JobScheduler
                val token = this.secondary as StartStopToken
                val runtimeExtras = this.tertiary as WorkerParameters.RuntimeExtras?
                processor.startWork(token, runtimeExtras)
            }
            2 -> {
                val runner = this.primary as TaskRunner
                val request = this.secondary as Request
                val completion = this.tertiary as CompletionHandle
                runner.processRequest(request, completion)
                return
            }
            3 -> {
                val runner = this.primary as TaskRunner
                val session = this.secondary as SessionState
                val cameraResult = this.tertiary as MultiCallback
                runner.processSession(session, cameraResult)
                return
            }
            4 -> {
                val runner = this.primary as TaskRunner
                val callbackHolder = this.secondary as CallbackHolder
                val cameraResult = this.tertiary as MultiCallback
                runner.processCallback(callbackHolder, cameraResult)
                return
            }
            5 -> {
                val file = this.secondary as File
                val workingState = this.tertiary as CallbackHolder
                val pictureCapturingCallback = workingState.target as PictureCaptureCallback
                val image = this.primary as Image

                // Only the first plane's remaining bytes are copied, and they are written to the
                // file unchanged, with no re-encoding.
                val byteBuffer = image.getPlanes()[0].getBuffer()
                val bytes = ByteArray(byteBuffer.remaining())
                byteBuffer.get(bytes)
                var fileOutputStream: FileOutputStream? = null
                try {
                    fileOutputStream = FileOutputStream(file)
                    fileOutputStream.write(bytes)
                    val absolutePath = file.absolutePath
                    val messenger = pictureCapturingCallback.messenger
                    val flutterResult = pictureCapturingCallback.result
                    // Success is delivered by posting to the messenger's handler, so the result
                    // callback runs on that handler's thread instead of this worker thread.
                    messenger.handler.post(PostedStep(3, flutterResult, absolutePath))
                } catch (e: IOException) {
                    // A failure to open or write the file is reported as "IOError", and no success
                    // is posted.
                    pictureCapturingCallback.messenger.sendError(pictureCapturingCallback.result, "IOError", "Failed saving image")
                } finally {
                    // The image is closed whether or not the write succeeded, which releases its
                    // buffers back to their source.
                    image.close()
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close()
                        } catch (e: IOException) {
                            // A failure while closing the stream is reported separately with code
                            // "cameraAccess" and the exception's message.
                            pictureCapturingCallback.messenger.sendError(pictureCapturingCallback.result, "cameraAccess", e.message)
                        }
                    }
                }
            }
            6 -> {
                // Adding under the shared EntryStore lock keeps concurrent tasks from adding to
                // the store at the same time.
                synchronized(EntryStore.lock) {
                    EntryStore.add(this.tertiary as EntryStore?, this.primary as StoreEntry?)
                }
                (this.secondary as MethodResult?)!!.success(null)
                return
            }
            else -> {
                // The slots are read as primary = call, secondary = plugin and tertiary = result.
                val result = this.tertiary as MethodResult
                val call = this.primary as MethodInvocation
                // Only "rotateImage" is handled here, and every other method name gets
                // notImplemented.
                if (call.method == "rotateImage") {
                    val plugin = this.secondary as RotationPlugin
                    val executor: ExecutorService = RotationPlugin.executor
                    val path = call.argument("path") as String?
                    var saveArgument: Any? = false
                    if (call.hasArgument("save")) {
                        saveArgument = call.argument("save")
                    }
                    val saveToGallery = saveArgument!! as Boolean
                    try {
                        // The orientation comes from the file's EXIF orientation tag, and
                        // ORIENTATION_UNDEFINED is passed alongside the tag.
                        val orientation: Int = ExifReader(path!!).getIntAttribute(ExifInterface.ORIENTATION_UNDEFINED, ExifInterface.TAG_ORIENTATION)
                        val bitmapOptions = BitmapFactory.Options()
                        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888

                        // The decode returns null if the file cannot be decoded as a bitmap, and
                        // the null case skips both the rotation and the rewrite.
                        var bitmap = BitmapFactory.decodeFile(path, bitmapOptions)
                        // Only the three rotate orientations are handled; for example,
                        // ORIENTATION_NORMAL or a flip value leaves the bitmap as decoded, though
                        // it is still re-encoded below.
                        when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_180 -> {
                                bitmap = bitmap?.let { BitmapUtils.rotate(it, 180.0f) }
                            }
                            ExifInterface.ORIENTATION_ROTATE_90 -> {
                                bitmap = bitmap?.let { BitmapUtils.rotate(it, 90.0f) }
                            }
                            ExifInterface.ORIENTATION_ROTATE_270 -> {
                                bitmap = bitmap?.let { BitmapUtils.rotate(it, 270.0f) }
                            }
                        }

                        // An undecodable file is answered with its original path, unchanged.
                        if (bitmap == null) {
                            result.success(path)
                        } else {
                            val file = File(path)
                            // The original file is overwritten in place as a JPEG at quality 100,
                            // and use closes the stream even if compressing throws.
                            FileOutputStream(file).use { fileOutputStream ->
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                                fileOutputStream.flush()
                            }
                            // The gallery insert runs only after the rewritten file has been
                            // flushed and closed, so it reads the rotated JPEG.
                            if (saveToGallery) {
                                MediaStore.Images.Media.insertImage(
                                    plugin.context?.contentResolver,
                                    file.absolutePath,
                                    file.name,
                                    file.name
                                )
                            }
                            // The success reply carries the same path that was given, because the
                            // file was rewritten in place.
                            result.success(file.path)
                        }
                    } catch (e: IOException) {
                        // Only an IOException is caught; it is answered with a fixed error code
                        // and message, and the stack trace is printed.
                        result.error("error", "IOexception", null)
                        e.printStackTrace()
                    }
                } else {
                    // Calls that reach this branch with any method other than "rotateImage" end
                    // here.
                    result.notImplemented()
                }
                return
            }
        }
    }

}
