package app.workutil

import java.util.concurrent.Executor

/** Moves workers to the foreground; its updates run on [taskExecutor]. */
class ForegroundUpdater(@JvmField val taskExecutor: Executor)
