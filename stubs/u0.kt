// Stand-in for the UI runtime's measure scope and mutable state.
package u0

import s0.EqualityPolicy

class Constraints(private val value: Long) {
    fun A() = value
}

/** A measure scope: `d` holds the constraints. */
class G_2(val d: Constraints, val layoutDirection: Int)

/** A mutable state: a value that the policy finds equal is no change. */
class MutableState(initial: Any?, private val policy: EqualityPolicy) {
    var value = initial
        set(next) { if (!policy.equivalent(field, next)) field = next }
}

object k_2 {
    fun h(value: Any?, policy: EqualityPolicy) = MutableState(value, policy)
}
