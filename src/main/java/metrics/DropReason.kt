package metrics

/** Why events were dropped before upload; [number] is what the store keeps. */
enum class DropReason(@JvmField val number: Int) {
    MESSAGE_TOO_OLD(1)
}
