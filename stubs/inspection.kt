// Stand-in for the UI runtime's slot table, as inspection tools read it: groups of five ints
// (key, flags, size, parent, first slot), the slots, and the node each node group holds.
package inspection

class SlotTable(val groups: IntArray, val slots: Array<Any?>, val nodes: Array<Any?>) {
    /** The group count. */
    val e get() = groups.size / 5
    var openReaders = 0
        private set

    fun f(): SlotReader {
        openReaders++
        return SlotReader(this)
    }

    internal fun closed() { openReaders-- }
}

class SlotReader(private val table: SlotTable) {
    val b get() = table.groups
    val c get() = table.e
    val e get() = table.slots.size

    fun c() = table.closed()
    fun l(group: Int) = table.nodes[group] != null
    fun n(group: Int) = table.nodes[group]
    fun h(group: Int, index: Int) = table.slots[G.j_2.b(b, group) + index]
}

class SlotContainer(val table: SlotTable, val owner: Any?, private val extras: List<Any?>) {
    fun extraEntries() = extras
}

class SlotHost(val container: SlotContainer)

data class SearchResult(val group: Int, val slot: Int?)

data class SearchResultList(val entries: List<Any?>, val owner: Any?)
