package completion

/** Told when a processed request completes. */
class CompletionHandle
