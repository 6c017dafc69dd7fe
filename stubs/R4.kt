// Stand-in for an HTTP/2 library's task queues: a task runs on the queue's executor.
package R4

import java.util.concurrent.Executor

object c_2 {
    fun c(queue: Executor, name: String, task: () -> Any?) = queue.execute { task() }
}
