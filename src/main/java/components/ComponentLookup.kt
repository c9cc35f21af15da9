package components

/** The container that components are built over. */
interface ComponentLookup
