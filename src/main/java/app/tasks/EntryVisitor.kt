package app.tasks

/** Visits each stored element of a map's slots, for [SwitchTask] branch 1. */
fun interface EntryVisitor {
    /**
     * Called once per full slot, in slot order; empty slots are skipped.
     */
    fun visit(element: Any?)
}
