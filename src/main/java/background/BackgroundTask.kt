package background

import cydatia.plugin.SpeechRecognizerPlugin

/**
 * kind 25: closes the recognizer that the plugin held when the task was made, on the thread that
 * runs it, and clears the plugin's field unless a new recognizer has taken its place.
 */
class BackgroundTask(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {
    private val recognizer = (target as? SpeechRecognizerPlugin)?.recognizer

    override fun run() {
        when (kind) {
            25 -> {
                val plugin = target as SpeechRecognizerPlugin
                recognizer?.close()
                if (plugin.recognizer === recognizer) plugin.recognizer = null
            }
        }
    }
}
