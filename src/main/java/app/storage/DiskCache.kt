package app.storage

/** A cache of files on disk. */
interface DiskCache
