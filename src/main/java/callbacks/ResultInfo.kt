package callbacks

/** An info handed to [CallbackDispatcher.onInfo]. */
class ResultInfo
