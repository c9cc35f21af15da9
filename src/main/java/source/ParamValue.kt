package source

/** Identifies a media period: the uid of its period and, for an ad, its ad group index (-1 when not an ad). */
data class ParamValue(@JvmField val uid: Any?, @JvmField val adGroupIndex: Int) {
    fun isAd(): Boolean = adGroupIndex != -1
}
