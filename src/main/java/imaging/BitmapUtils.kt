package imaging

import android.graphics.Bitmap
import android.graphics.Matrix

object BitmapUtils {
    /** A copy of [bitmap] turned clockwise by [degrees]. */
    @JvmStatic
    fun rotate(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
