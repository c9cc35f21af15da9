package camera2

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import concurrent.Completer

/** The torch of one camera: its flash unit, whether the camera is active, and the torch state it reports. */
class TorchController(manager: CameraManager, cameraId: String) {
    @JvmField val control = Control(manager, cameraId)
    @JvmField val hasFlashUnit = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
    @JvmField var active = false
    @JvmField var torchEnabled = false
    @JvmField var torchState = 0
    @JvmField var pendingCompleter: Completer? = null

    fun setTorchState(state: Int) {
        torchState = state
    }

    /** Switches the camera's torch through the camera manager. */
    class Control(@JvmField val manager: CameraManager, @JvmField val cameraId: String) {
        fun enableTorch(enable: Int) = manager.setTorchMode(cameraId, enable != 0)
    }
}
