package layout

import params.ParamValue

/** Holds the layout's [state] and the parameter it currently shows. */
class LayoutParamsHolder {
    @JvmField var state: ViewLayoutState? = null
    @JvmField var currentItem: ParamValue? = null

    fun currentState() = state
}
