/*
 * Bundles sixteen unrelated actions behind one no-argument function, selected by branch. Target
 * and payload are cast to whatever that branch expects, so a mismatched pair throws
 * ClassCastException. The branches cover a counter-gated action, a scan of a map's occupied
 * entries, a slot-table search, stream and settings handling, back-press exit handling, and small
 * setters and lookups. Branch 4 builds a branch-5 task and hands it to R4.c_2.c, and the two share
 * an ObjectRef holding the merged settings.
 */
package app.tasks

import android.app.Activity
import android.content.Context
import android.widget.Toast
import callbacks.Callback
import callbacks.CallbackItem
import domain.DomainPrefix
import files.FileChooser
import handlers.CallbackHolder
import inspection.SearchResult
import inspection.SearchResultList
import inspection.SlotHost
import layout.LayoutHost
import layout.StateHolder
import app.network.error.LinkItem
import prefs.DataStoreConfig
import sinks.FloatSink
import storage.MapStorage
import ui.AppRoot
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref.ObjectRef
import okhttp3.internal.platform.Platform

/**
 * Function0 that runs one of several small actions, chosen by [branch], on [target] and [payload].
 */
class SwitchTask(
    val branch: Int,
    val target: Any?,
    val payload: Any?,
) : Function0<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (branch) {
        // The action runs only while the counter reads zero; otherwise nothing happens.
        0 -> { val h = target as CounterHolder; val act = payload as Action; if (h.count.get() == 0) act(); Unit }
        // Because last is ctrl.size - 2, a metadata array shorter than two words gives a negative
        // last, and nothing is visited.
        1 -> { val m = target as MapStorage; val v = payload as EntryVisitor; val data = m.elements; val ctrl = m.metadata; val last = ctrl.size - 2
            // Walks the control words; a byte below 0x80 marks an occupied slot
            if (last >= 0) { var g = 0; while (true) { var bits = ctrl[g]
                // slots is 8 for every group before last and 7 for last, because with g == last,
                // (0).inv() ushr 31 is 1. Each visited element is data[g*8 + i], and bits shifts
                // one byte per slot.
                if (bits.inv() shl 7 and bits and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) { val slots = 8 - ((g - last).inv() ushr 31); for (i in 0 until slots) { if (bits and 0xffL < 128L) v.visit(data[(g shl 3) + i]); bits = bits shr 8 }; if (slots != 8) break }; if (g == last) break; g++ } }
            Unit }
        // Searches the table for payload by identity, matching either a group's own item or any of
        // its slot items, and unwrapping Ref values before comparing.
        2 -> { val slot = target as SlotHost; val searchKey = payload; val container = slot.container; val table = container.table; val reader = table.f(); var res: SearchResult? = null
            try {
                // The labelled break leaves both loops at the first match; a match on the group
                // item reports a null slot.
                var group = 0; scan@ while (group < table.e) { if (reader.l(group)) { val item = reader.n(group); if (item === searchKey || (item as? Ref)?.wrapped() === searchKey) { res = SearchResult(group, null); break@scan } }
                    // The slot count is end - start; the final group takes its bound from reader.e
                    // instead of the next group's record.
                    val groups = reader.b; val start = G.j_2.b(groups, group); val end = if (group + 1 < reader.c) groups[(group + 1) * 5 + 4] else reader.e; for (slotIndex in 0 until end - start) { val item = reader.h(group, slotIndex); if (item === searchKey || (item as? Ref)?.wrapped() === searchKey) { res = SearchResult(group, slotIndex); break@scan } }
                    group++ }
            } finally {
                reader.c()
            }
            // With no match the result is an empty list; otherwise a fresh reader from table.f()
            // builds the hit's path, followed by the container's extra entries.
            val owned = res?.let { r -> val pathReader = table.f(); val path = try { h5.b_2.J(pathReader, r.group, r.slot) } finally { pathReader.c() }; path + container.extraEntries() } ?: emptyList()
            SearchResultList(owned, container.owner) }
        // An IOException from the handler is logged at INFO and then stream.c is called with
        // PROTOCOL_ERROR; a second IOException from that call is ignored.
        3 -> { val conn = target as V4.q_2; val stream = payload as V4.y_2; try { conn.d.b(stream) } catch (e: IOException) { Platform.get().log("Http2Connection.Listener failure for ${conn.i}", Platform.INFO, e); try { stream.c(V4.b_2.PROTOCOL_ERROR, e) } catch (_: IOException) {} }; Unit }
        4 -> { val reader = target as V4.p_2; val newSettings = payload as V4.C_2
            val peerSettings = ObjectRef<V4.C_2>()
            val w = reader.e
            var delta = 0L
            var streamsToNotify: Array<V4.y_2>? = null
            // Both locks are held while the new settings are merged over the old ones and w.D is
            // replaced, so delta and the stream snapshot match the stored settings.
            synchronized(w.I) {
                synchronized(w) {
                    val oldPeerSettings = w.D
                    val mergedSettings = V4.C_2()
                    mergedSettings.b(oldPeerSettings)
                    mergedSettings.b(newSettings)
                    peerSettings.element = mergedSettings
                    // For example, an old a() of 100 and a merged a() of 150 give a delta of 50.
                    delta = mergedSettings.a().toLong() - oldPeerSettings.a()
                    // Streams are copied only when delta is nonzero and the map is non-empty, so
                    // they can be adjusted after the locks are released.
                    if (delta != 0L && !w.e.isEmpty()) streamsToNotify = w.e.values.toTypedArray()
                    w.D = peerSettings.element
                    // Queues a branch-5 task that passes the merged settings held in peerSettings
                    // to w.d.a.
                    R4.c_2.c(w.v, "${w.i} onSettings", SwitchTask(5, w, peerSettings))
                }
                try {
                    w.I.a(peerSettings.element)
                } catch (e: IOException) {
                    w.a(V4.b_2.PROTOCOL_ERROR, V4.b_2.PROTOCOL_ERROR, e)
                }
            }
            if (streamsToNotify != null) {
                for (stream in streamsToNotify!!) {
                    // Each stream's q moves by delta under the stream's own monitor; waiters are
                    // woken only when delta is positive.
                    synchronized(stream) {
                    stream.q += delta
                    if (delta > 0) (stream as java.lang.Object).notifyAll() }
                }
            }
            Unit }
        5 -> {
            val w = target as V4.q_2
            val settingsRef = payload as ObjectRef<V4.C_2>
            w.d.a(w, settingsRef.element)
            Unit
        }
        6 -> { val h = target as Callback; val item = payload as CallbackItem; h.dispatch(item.key, true); Unit }
        7 -> { val root = target as AppRoot; val chooser = payload as FileChooser; root.webFileChooser = chooser; Unit }
        // A second press within 2000 ms finishes the activity, e.g. presses at 10000 and 11500
        // differ by 1500. Otherwise the time is stored and a toast asks for another press. A
        // Context that is not an Activity is never finished.
        8 -> { val context = target as Context; val backPressTracker = payload as BackPressTracker; val now = System.currentTimeMillis(); if (now - backPressTracker.lastPressTime() < 2000L) (context as? Activity)?.finish() else { backPressTracker.updateLastPressTime(now); Toast.makeText(context, "Press back again to exit", Toast.LENGTH_SHORT).show() }; Unit }
        9 -> { val holder = target as CallbackHolder; val cb = payload as Function0<Unit>; holder.callback = cb; Unit }
        // Blank URLs are skipped.
        10 -> { val link = target as LinkItem; val ctx = payload as Context; val url = link.url; if (url.isNotBlank()) { DomainPrefix.openUrl(ctx, url) }; Unit }
        11 -> { val sink = target as FloatSink; val rate = payload as Float; sink.update(rate); Unit }
        // Unlike most branches, this returns the SharedPreferences rather than Unit.
        12 -> { val context = target as Context; val name = payload as String; context.getSharedPreferences(name, Context.MODE_PRIVATE) }
        // Only builds the path, e.g. name "settings" gives
        // filesDir/datastore/settings.preferences_pb; no file is created here.
        13 -> { val ctx = target as Context; val cfg = payload as DataStoreConfig; val f = "${cfg.name}.preferences_pb"; File(ctx.applicationContext.filesDir, "datastore/$f") }
        14 -> { val node = target as LayoutHost; val measurables = payload as u0.G_2; node.result = node.policy.a(measurables.d.A(), measurables.layoutDirection, measurables); Unit }

        else -> { val ref = target as ObjectRef<Any?>; val state = payload as StateHolder; ref.element = u0.k_2.h(state, s0.J_2.a); Unit }
    }
}
