package app

import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the app as its entry does: the Activity with its plugins attached to the engine. */
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Runs what was posted to the main looper. */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()
