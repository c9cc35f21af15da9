package receivers

import params.ParamValue

/** Gets one result: its index, its value, and the exception it ended with, if any. */
interface ResultReceiver {
    fun onReceiveResult(index: Int?, value: ParamValue?, exception: Exception?)
}
