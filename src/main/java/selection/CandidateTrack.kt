package selection

import tracks.TrackGroup

/** One track that a renderer could play, with how well the renderer supports its format. */
class CandidateTrack(
    @JvmField val rendererIndex: Int,
    @JvmField val group: TrackGroup,
    @JvmField val trackIndex: Int,
    @JvmField val parameters: SelectorParameters,
    @JvmField val formatSupport: Int
)
