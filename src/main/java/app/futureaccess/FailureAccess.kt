package app.futureaccess

/** A future whose failure may be read from its stored state. */
interface FailureAccess
