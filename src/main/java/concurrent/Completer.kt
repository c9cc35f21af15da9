package concurrent

/** The camera's completer: the same role as [futures.Completer]. */
class Completer : futures.Completer()
