package player

/** The lock that the player's state changes hold. */
class SyncState
