package app.server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Lines written by the admin panel and the domain manager, read back by the panel's /logs.
 */
object AdminLog {
  /**
   * Written under the AdminLog lock; readers should hold the same lock.
   */
  val entries = ArrayList<String>()

  fun log(tag: String, message: String) {
    // A new formatter each call, since SimpleDateFormat is not thread-safe.
    val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
    synchronized(this) { entries.add("$time $tag: $message") }
  }
}
