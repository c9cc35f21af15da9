package collect

/** A list that is built once and not changed after. */
interface BuiltList : List<Any?>
