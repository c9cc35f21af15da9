package app.misc

import app.storage.DiskCache

/** Kind 7: a disk cache that keeps nothing, for when there is no cache directory. */
class DiskCacheAdapter(@JvmField val kind: Int) : DiskCache
