package holders

/** Four values that travel together; each user says what they hold. */
class FieldBundle {
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
    @JvmField var third: Any? = null
    @JvmField var fourth: Any? = null
}
