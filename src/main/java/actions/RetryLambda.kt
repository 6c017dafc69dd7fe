package actions

/** A click handler that runs [action]. */
class RetryLambda(private val action: () -> Any?, val kind: Int) : () -> Unit {
    /**
     * Runs [action] once per call and discards whatever it returns.
     */
    override fun invoke() {
        action()
    }
}
