package emoji

import android.content.Context

/** Sets up the emoji font for the app's [context]. */
class EmojiInitializer(@JvmField val context: Context)
