/*
 * Exercises SwitchTask branch by branch. Each test builds a branch's arguments, invokes it and
 * checks the visible effect. The tests cover the small callback and store branches, visiting map
 * slots, searching a slot table, the stream and settings branches through a recording listener,
 * and the layout and state branches.
 */
package app.tasks

import V4.C_2
import V4.Listener
import V4.Writer
import V4.b_2
import V4.p_2
import V4.q_2
import V4.y_2
import android.webkit.ValueCallback
import app.store.AppStores
import callbacks.Callback
import callbacks.CallbackItem
import files.FileChooser
import handlers.CallbackHolder
import inspection.SearchResultList
import inspection.SlotContainer
import inspection.SlotHost
import inspection.SlotTable
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import kotlin.jvm.internal.Ref.ObjectRef
import layout.LayoutHost
import layout.LayoutPolicy
import layout.StateHolder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.DataStoreConfig
import sinks.FloatSink
import storage.MapStorage
import u0.Constraints
import u0.G_2
import u0.MutableState
import ui.AppRoot

@RunWith(RobolectricTestRunner::class)
class SwitchTaskTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun smallCallbackBranches() {
        val holder = CounterHolder()
        var runs = 0
        // Branch 0 reads the counter before its action: of the two calls, at count 0 and then at
        // 1, exactly one runs it.
        SwitchTask(0, holder, Action { runs++ })()
        holder.count.set(1)
        SwitchTask(0, holder, Action { runs++ })()
        assertEquals(1, runs)
        var dispatched: Boolean? = null
        // Branch 6 looks up the item's key in the callback map and passes true to the function
        // found.
        SwitchTask(6, Callback(mapOf("k" to { value: Boolean -> dispatched = value })), CallbackItem("k"))()
        assertEquals(true, dispatched)
        val chooser = FileChooser(ValueCallback { })
        val root = Robolectric.buildActivity(AppRoot::class.java).get()
        SwitchTask(7, root, chooser)()
        assertSame(chooser, root.webFileChooser)
        val callback = {}
        val callbackHolder = CallbackHolder()
        SwitchTask(9, callbackHolder, callback)()
        assertSame(callback, callbackHolder.callback)
        val sink = FloatSink()
        SwitchTask(11, sink, 0.5f)()
        assertEquals(0.5f, sink.latest)
        AppStores.init(context)
        AppStores.store.putString("kept", "yes")
        // A second init reopens the same files, so values written before it are still there.
        AppStores.init(context)
        assertEquals("yes", AppStores.store.getString("kept", null))
        // Branch 13 returns datastore/<name>.preferences_pb under filesDir, here
        // user.preferences_pb.
        assertEquals(File(context.filesDir, "datastore/user.preferences_pb"), SwitchTask(13, context, DataStoreConfig("user"))())
    }

    /**
     * Packs the bytes little-endian into a Long, byte i going to bits 8i upward; for example
     * word(0x01, 0x80) is 0x8001.
     */
    private fun word(vararg bytes: Int) = bytes.foldIndexed(0L) { i, acc, b -> acc or (b.toLong() shl 8 * i) }

    @Test
    fun mapVisitsFullSlotsOnly() {
        val metadata = longArrayOf(
            word(0x01, 0x80, 0x05, 0xFE, 0x80, 0x80, 0x80, 0x7F),
            word(0x80, 0x80, 0x80, 0x80, 0x80, 0xFE, 0x80, 0x80),
            word(0x80, 0x80, 0x80, 0x10, 0x80, 0x80, 0x80, 0xFF),
            -1L
        )
        val visited = ArrayList<Any?>()
        // The map has 24 entries, e0 to e23, and four metadata words; the visitor must see exactly
        // the listed entries, in slot order.
        SwitchTask(1, MapStorage(Array(24) { "e$it" }, metadata), EntryVisitor { visited += it })()
        assertEquals(listOf("e0", "e2", "e7", "e19"), visited)
    }

    @Test
    fun slotSearchFindsNodesSlotsAndRefs() {
        val node = Any()
        val slot = Any()
        val wrapped = Any()
        // Groups: key, flags, size, parent, first slot; group 2 sits in group 1, which sits in group 0.
        val groups = intArrayOf(0, 0, 3, -1, 0, 0, 1, 2, 0, 2, 0, 0, 1, 1, 4)
        val table = SlotTable(groups, arrayOf("a", "b", Ref(wrapped), "c", "d", slot), arrayOf(null, node, null))
        val host = SlotHost(SlotContainer(table, "owner", listOf("extra")))
        // A result lists the group path, then the index within the group's slots for a matched
        // slot or Ref, then the container's extras. For example, slot sits at array index 5 and
        // group 2's slots start at 4, which gives 1.
        assertEquals(SearchResultList(listOf(0, 1, "extra"), "owner"), SwitchTask(2, host, node)())
        assertEquals(SearchResultList(listOf(0, 1, 2, 1, "extra"), "owner"), SwitchTask(2, host, slot)())
        assertEquals(SearchResultList(listOf(0, 1, 0, "extra"), "owner"), SwitchTask(2, host, wrapped)())
        assertEquals(SearchResultList(emptyList(), "owner"), SwitchTask(2, host, Any())())
        // Every search, including the one with no match, must release its reader.
        assertEquals(0, table.openReaders)
    }

    private class Recorder(val fail: Boolean) : Listener() {
        val told = ArrayList<Any>()
        override fun b(stream: y_2) { if (fail) throw IOException("listener") else told += stream }
        override fun a(connection: q_2, settings: C_2) { told += settings.a() }
    }

    private fun connection(listener: Listener, out: OutputStream = ByteArrayOutputStream()) = q_2(listener, "conn", Writer(out)) { it.run() }

    @Test
    fun streamListenerFailureClosesTheStream() {
        val stream = y_2(3)
        val ok = Recorder(false)
        SwitchTask(3, connection(ok), stream)()
        assertEquals(listOf(stream), ok.told)
        SwitchTask(3, connection(Recorder(true)), stream)()
        // When the listener throws, branch 3 leaves the stream with PROTOCOL_ERROR rather than
        // letting the exception escape.
        assertEquals(b_2.PROTOCOL_ERROR, stream.errorCode)
    }

    @Test
    fun settingsAreMergedAcknowledgedAndShiftWindows() {
        val out = ByteArrayOutputStream()
        val listener = Recorder(false)
        val conn = connection(listener, out)
        conn.D.values[3] = 100
        val stream = y_2(1).also { conn.e[1] = it }
        SwitchTask(4, p_2(conn), C_2().apply { values[4] = 70000 })()
        // Branch 4 keeps the old value under key 3 and adds the new one under key 4. It writes the
        // exact bytes shown, sets the registered stream's q to 70000 and tells the listener 70000.
        assertEquals(mapOf(3 to 100, 4 to 70000), conn.D.values)
        assertArrayEquals(byteArrayOf(0, 0, 0, 4, 1, 0, 0, 0, 0), out.toByteArray())
        assertEquals(70000L, stream.q)
        assertEquals(listOf<Any>(70000), listener.told)
        val broken = connection(listener, object : OutputStream() { override fun write(b: Int) = throw IOException("gone") })
        SwitchTask(4, p_2(broken), C_2())()
        // When writing fails, branch 4 records PROTOCOL_ERROR in closedWith and no exception
        // escapes the call.
        assertEquals(b_2.PROTOCOL_ERROR, broken.closedWith)
    }

    @Test
    fun layoutMeasuresAndStateHoldsValue() {
        val host = LayoutHost(LayoutPolicy { constraints, direction, _ -> "$constraints/$direction" })
        // Branch 14 passes the constraints and the second value to the host's policy, which gives
        // "7/1".
        SwitchTask(14, host, G_2(Constraints(7L), 1))()
        assertEquals("7/1", host.result)
        val ref = ObjectRef<Any?>()
        // Branch 15 stores a MutableState holding the holder in the ref's element.
        SwitchTask(15, ref, StateHolder("a"))()
        assertEquals(StateHolder("a"), (ref.element as MutableState).value)
    }
}
