package fonts

/** Waits for a font fetched for a text view: its weight, style flags, the view's helper and the view. */
class FontRequestCallback(
    @JvmField val weight: Int,
    @JvmField val styleFlags: Int,
    @JvmField val helper: Any?,
    @JvmField val viewRef: Any?,
)
