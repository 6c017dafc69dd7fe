// Stand-in for a UI handler's holder of its current callback.
package handlers

class CallbackHolder {
    var callback: (() -> Unit)? = null
}
