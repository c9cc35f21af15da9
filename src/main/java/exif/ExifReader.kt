package exif

import android.media.ExifInterface
import android.util.Log

/** Reads the EXIF tags of the image file at [path]; throws IOException when it can't be read. */
class ExifReader(path: String) {
    private val exif = ExifInterface(path)

    fun getIntAttribute(defaultValue: Int, tag: String): Int = exif.getAttributeInt(tag, defaultValue)

    companion object {
        @JvmField val DEBUG = Log.isLoggable("ExifReader", Log.DEBUG)
    }
}
