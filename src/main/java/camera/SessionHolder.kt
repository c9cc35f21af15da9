package camera

/** A session and the host (a host.CallbackHost) that gets its callbacks. */
class SessionHolder(@JvmField val host: Any?)
