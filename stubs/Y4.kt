// Stand-in for an HTTP/2 library's platform logger, onto android.util.Log.
package Y4

import android.util.Log

class e {
    fun j(level: Int, message: String, t: Throwable?) {
        Log.println(level, "OkHttp", message + "\n" + Log.getStackTraceString(t))
    }

    companion object {
        @JvmField val a = e()
    }
}
