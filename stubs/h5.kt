// Stand-in for the UI runtime's slot-table paths: the groups from the root down to a group (a group's
// parent is its fourth int, -1 at the root), then the slot.
package h5

import inspection.SlotReader

object b_2 {
    fun J(reader: SlotReader, group: Int, slot: Int?): List<Any?> {
        val path = ArrayList<Any?>()
        var current = group
        while (current >= 0) {
            path.add(0, current)
            current = reader.b[current * 5 + 3]
        }
        if (slot != null) path.add(slot)
        return path
    }
}
