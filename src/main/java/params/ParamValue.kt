package params

/** One parameter of a configuration. */
class ParamValue(@JvmField val value: Any?)
