// Stand-in for an HTTP/2 library's connection internals: the connection, its streams, settings,
// error codes, listener and frame writer.
package V4

import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.Executor

enum class b_2 { PROTOCOL_ERROR }

/** Settings by id; `a()` is the initial window size (id 4). */
class C_2 {
    val values = HashMap<Int, Int>()

    fun b(other: C_2) = values.putAll(other.values)
    fun a() = values[4] ?: 65535
}

/** A stream: `q` its send window; `c` closes it with an error code. */
class y_2(val id: Int) {
    var q = 65535L
    var errorCode: b_2? = null
        private set

    fun c(code: b_2, cause: IOException?) { errorCode = code }
}

abstract class Listener {
    abstract fun b(stream: y_2)
    open fun a(connection: q_2, settings: C_2) {}
}

/** Writes frames; `a` writes the SETTINGS acknowledgement. */
class Writer(private val out: OutputStream) {
    fun a(settings: C_2) {
        out.write(byteArrayOf(0, 0, 0, 4, 1, 0, 0, 0, 0))
        out.flush()
    }
}

/** A connection: `d` listener, `i` name, `I` writer, `v` listener queue, `D` peer settings, `e` open streams. */
class q_2(val d: Listener, val i: String, val I: Writer, val v: Executor) {
    var D = C_2()
    val e = LinkedHashMap<Int, y_2>()
    var closedWith: b_2? = null
        private set

    fun a(connectionCode: b_2, streamCode: b_2, cause: IOException?) {
        closedWith = connectionCode
        e.values.forEach { it.c(streamCode, cause) }
        e.clear()
    }
}

/** Reads a connection's frames. */
class p_2(val e: q_2)
