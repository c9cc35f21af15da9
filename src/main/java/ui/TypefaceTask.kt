package ui

import android.graphics.Typeface
import android.widget.TextView

/** Kind 3: sets the typeface and style on the text view. */
class TypefaceTask(
    @JvmField val textView: TextView,
    @JvmField val typeface: Typeface?,
    @JvmField val style: Int,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            3 -> textView.setTypeface(typeface, style)
        }
    }
}
