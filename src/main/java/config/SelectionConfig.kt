package config

/** A selection's settings: the items it holds. */
class SelectionConfig(@JvmField val items: Collection<*>)
