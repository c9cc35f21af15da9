package receivers

import params.ParamValue

/** A result's index and value. */
class ResultPair(@JvmField val index: Int?, @JvmField val paramValue: ParamValue?)
