package components

/** Builds one component over the container. */
interface ComponentCreator {
    fun create(container: ComponentLookup?): Any?
}
