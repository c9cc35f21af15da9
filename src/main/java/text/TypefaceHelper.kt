package text

import android.graphics.Typeface

object TypefaceHelper {
    /** [family] at [weight], italic or not (API 28 and later). */
    @JvmStatic
    fun create(family: Typeface?, weight: Int, italic: Boolean): Typeface? = Typeface.create(family, weight, italic)
}
