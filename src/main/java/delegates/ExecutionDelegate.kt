package delegates

import collect.ListConverter
import layout.LayoutParamsHolder
import layout.ViewLayoutState
import params.ParamValue

/** Follows a list of parameters: its [head], the [selected] one, the [current] one, and each one's layout state. */
class ExecutionDelegate {
    @JvmField var items: Any? = null
    @JvmField var head: Any? = null
    @JvmField var selected: Any? = null
    @JvmField var current: Any? = null
    @JvmField var layoutState: Any? = null

    /** Records [state] as the layout state last seen. */
    fun update(state: ViewLayoutState?) {
        layoutState = state
    }

    companion object {
        /** The parameter that [holder] shows when [items] holds it, else [head]; [state] is the layout state seen so far. */
        @JvmStatic
        fun resolve(holder: LayoutParamsHolder, items: ListConverter?, head: ParamValue?, state: ViewLayoutState?): Any? =
            if (items != null && holder.currentItem in items) holder.currentItem else head
    }
}
