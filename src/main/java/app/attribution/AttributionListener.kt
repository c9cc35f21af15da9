package app.attribution

/** Gets the SDK's attribution data for [plugin]. */
class AttributionListener(@JvmField val plugin: Any?)
