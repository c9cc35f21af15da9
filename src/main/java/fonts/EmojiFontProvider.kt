package fonts

import android.content.Context
import android.content.Intent
import emoji.EmojiFontLoader

/** Finds the device's emoji font provider: a content provider that answers [ACTION_LOAD_EMOJI_FONT]. */
object EmojiFontProvider {
    const val ACTION_LOAD_EMOJI_FONT = "androidx.content.action.LOAD_EMOJI_FONT"

    /** The provider found, with the [loader] that reads its font. */
    class Holder(@JvmField val loader: EmojiFontLoader)

    @JvmStatic
    fun find(context: Context): Holder? {
        val provider = context.packageManager.queryIntentContentProviders(Intent(ACTION_LOAD_EMOJI_FONT), 0)
            .firstNotNullOfOrNull { it.providerInfo } ?: return null
        return Holder(EmojiFontLoader(context, provider.authority))
    }
}
