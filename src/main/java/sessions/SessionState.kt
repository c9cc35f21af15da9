package sessions

/** A session handed to tasks.TaskRunner. */
class SessionState
