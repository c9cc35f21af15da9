package processing

import delegates.ExecutionDelegate
import layout.LayoutParamsHolder

/** What a processing step works on: the [delegate] that follows the parameters and the layout they show in. */
class EnginePayload(@JvmField val delegate: ExecutionDelegate, @JvmField val layoutHolder: LayoutParamsHolder)
