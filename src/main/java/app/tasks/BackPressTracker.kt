package app.tasks

/**
 * Keeps the time of the last back press, for the double-press exit in [SwitchTask] branch 8.
 */
class BackPressTracker {
    /**
     * Milliseconds as passed in; zero before the first update.
     */
    private var lastPress = 0L

    fun lastPressTime(): Long = lastPress

    fun updateLastPressTime(ms: Long) {
        lastPress = ms
    }
}
