package app.links

/** Gets the SDK's short-link answers for [plugin]. */
class ShortLinkListener(@JvmField val plugin: Any?)
