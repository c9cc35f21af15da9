package selection

import collect.BuiltList
import tracks.TrackGroup

/** Builds the candidate tracks of one group for one renderer. */
interface TrackInfoFactory {
    fun create(rendererIndex: Int, group: TrackGroup, formatSupport: IntArray): BuiltList
}
