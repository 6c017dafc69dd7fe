// Stand-in for the UI runtime's callbacks: a row's item alignment, and handlers registered by key.
package callbacks

class ItemCallback(val kind: Int)

class Callback(private val handlers: Map<Any?, (Boolean) -> Unit>) {
    fun dispatch(key: Any?, value: Boolean) {
        handlers[key]?.invoke(value)
    }
}

class CallbackItem(val key: Any?)
