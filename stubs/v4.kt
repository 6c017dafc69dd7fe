// Stand-in for an HTTP/2 library's object reference: a holder with `d`.
package v4

class w_2(val kind: Int) {
    var d: Any? = null
}
