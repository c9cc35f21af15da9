package processing

/** One processing step's context. */
class ProcessingContext(@JvmField val payload: EnginePayload)
