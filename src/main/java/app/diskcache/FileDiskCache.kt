package app.diskcache

import app.storage.DiskCache
import java.io.File

/** A disk cache kept in [directory]. */
class FileDiskCache(@JvmField val directory: File) : DiskCache
