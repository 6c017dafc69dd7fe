package app.tasks

/** A no-argument action, run by [SwitchTask] branch 0. */
fun interface Action {
    /**
     * Single abstract method, so a lambda can be passed as Action { }.
     */
    operator fun invoke()
}
