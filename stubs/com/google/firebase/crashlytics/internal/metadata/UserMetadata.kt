// Stand-in for Firebase Crashlytics' UserMetadata (the crash-report service can't be reached): keeps the values it is given.
package com.google.firebase.crashlytics.internal.metadata

class UserMetadata {
    @JvmField var rolloutsState: List<*>? = null

    companion object {
        /** Stores [rollouts] as the metadata's rollouts state. */
        @JvmStatic
        fun b(metadata: UserMetadata, rollouts: List<*>?) {
            metadata.rolloutsState = rollouts
        }
    }
}
