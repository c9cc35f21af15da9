package keyevents

/** A key's physical and logical codes. */
class KeyEventData(@JvmField val physicalKey: Long, @JvmField val logicalKey: Long)
