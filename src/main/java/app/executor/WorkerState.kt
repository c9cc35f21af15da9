package app.executor

/** Whether a worker is draining a SequentialExecutor's queue. */
enum class WorkerState { IDLE, RUNNING }
