package tracks

/** A group of [length] tracks that carry the same content in different formats. */
class TrackGroup(@JvmField val length: Int)
