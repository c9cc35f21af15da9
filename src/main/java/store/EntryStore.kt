package store

/** Keeps entries; writers add under [lock]. */
class EntryStore {
    @JvmField val entries = ArrayList<StoreEntry?>()

    companion object {
        @JvmField val lock = Any()

        @JvmStatic
        fun add(store: EntryStore?, entry: StoreEntry?) {
            store?.entries?.add(entry)
        }
    }
}
