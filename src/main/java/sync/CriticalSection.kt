package sync

/** Work that runs as one unit, such as one database transaction; its value is handed back. */
interface CriticalSection {
    fun execute(): Any?
}
