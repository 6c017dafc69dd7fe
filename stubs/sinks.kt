// Stand-in for a rate sink: keeps the latest rate for its reader.
package sinks

class FloatSink {
    @Volatile var latest = 0f
        private set

    fun update(rate: Float) { latest = rate }
}
