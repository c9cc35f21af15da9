package requests

/** A request handed to tasks.TaskRunner. */
class Request
