package store

/** An entry kept in an [EntryStore]. */
class StoreEntry
