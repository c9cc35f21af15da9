package layout

/** A layout's state at one moment. */
class ViewLayoutState
