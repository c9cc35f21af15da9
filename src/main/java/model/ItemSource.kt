package model

/** Holds the items that are handed on. */
class ItemSource(@JvmField val items: Collection<*>)
