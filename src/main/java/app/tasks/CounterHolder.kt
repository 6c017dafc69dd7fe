package app.tasks

import java.util.concurrent.atomic.AtomicInteger

/** Holds the counter that [SwitchTask] branch 0 reads before running its action. */
class CounterHolder {
    /**
     * The tests show the action runs at zero and is skipped at one.
     */
    val count = AtomicInteger()
}
