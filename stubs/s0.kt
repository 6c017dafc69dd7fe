// Stand-in for the UI runtime's state equality policies.
package s0

fun interface EqualityPolicy {
    fun equivalent(a: Any?, b: Any?): Boolean
}

object J_2 {
    /** Structural equality. */
    @JvmField val a = EqualityPolicy { x, y -> x == y }
}
