// Stand-in for the speech SDK's IntRef: an out-slot that a native call writes a handle number into.
package com.microsoft.cognitiveservices.speech.util

class IntRef(var value: Long)
