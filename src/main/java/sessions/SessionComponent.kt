package sessions

/** The app-sessions part of the app's components. */
interface SessionComponent
