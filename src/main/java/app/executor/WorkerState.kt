package app.executor

/** Whether a worker of a SequentialExecutor is idle, posted to run, or draining the queue. */
enum class WorkerState { IDLE, QUEUED, RUNNING }
