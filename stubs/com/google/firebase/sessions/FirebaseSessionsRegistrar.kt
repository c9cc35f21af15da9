// Stand-in for Firebase's sessions registrar, which can't be had here: builds the sessions components over a container.
package com.google.firebase.sessions

import components.ComponentLookup

object FirebaseSessionsRegistrar {
    /** A component built over [container]. */
    class Component(@JvmField val name: String, @JvmField val container: ComponentLookup?)

    @JvmStatic
    fun a(container: ComponentLookup?): Any? = Component("FirebaseSessions", container)

    @JvmStatic
    fun b(container: ComponentLookup?): Any? = Component("SessionsSettings", container)
}
