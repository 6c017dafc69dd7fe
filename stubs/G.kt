// Stand-in for the UI runtime's slot-table group fields: a group's first slot is its fifth int.
package G

object j_2 {
    fun b(groups: IntArray, group: Int) = groups[group * 5 + 4]
}
