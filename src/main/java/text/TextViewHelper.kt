package text

import android.graphics.Typeface

/** A text view's font state: whether an async font is awaited, the font it got and its style. */
class TextViewHelper(@JvmField val style: Int) {
    @JvmField var asyncFontPending = false
    @JvmField var fontTypeface: Typeface? = null
}
