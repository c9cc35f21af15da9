package transport

import functions.ValueFunction

/** Turns a value into the payload that is sent. */
interface PayloadTransformer : ValueFunction
