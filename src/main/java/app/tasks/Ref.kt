package app.tasks

/** A reference kept in a slot; [SwitchTask] branch 2 matches the object it wraps. */
class Ref(private val value: Any?) {
    /**
     * Slot search matches this wrapped object, not the Ref itself.
     */
    fun wrapped(): Any? = value
}
