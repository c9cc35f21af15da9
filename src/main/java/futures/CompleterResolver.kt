package futures

/** Starts the work that will complete [Completer]; what it returns is a label for the work. */
interface CompleterResolver {
    fun attachCompleter(completer: Completer?): Any
}
