/*
 * Drives every route of a live AdminPanel over HTTP against a mock backend. It checks the JSON
 * each route returns and its effects on stores, tokens, domains and logs. The steps depend on one
 * another: the entry URL override starts out pointing at the mock backend, is blanked, then
 * restored, and the domain list is set just before /reset.
 */
package app.admin

import app.server.AdminToken
import app.store.AppStores
import domain.DomainManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.backend
import ui.waitFor

@RunWith(RobolectricTestRunner::class)
class AdminPanelTest {
    private val events = java.util.concurrent.CopyOnWriteArrayList<String>()
    private val server = backend { events.add(it.body.readUtf8()); MockResponse().setBody("""{"sessionId":"s","secret":"k"}""") }
    /**
     * Port 0 lets the server pick a free port, which get() reads back through listeningPort.
     */
    private val panel = AdminPanel(0).apply { start() }

    private fun get(path: String) = OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${panel.listeningPort}$path").build()).execute()
    private fun json(path: String) = JSONObject(get(path).body!!.string())

    @Test
    fun panelRunsItsFiveActions() {
        val entry = "http://localhost:${server.port}"
        assertEquals(entry, json("/status").getString("entryUrlOverride"))
        AppStores.store.putString("debug_admin_entry_url_override", "  ")
        val status = json("/status")
        assertEquals("https://localhost", status.getString("entryUrl"))
        assertEquals("1.0.0 (1)", status.getString("displayVersionName"))
        AppStores.store.putString("debug_admin_entry_url_override", entry)

        assertEquals(entry, json("/reload").getString("entryUrl"))
        waitFor("reload event") { events.any { "admin_manual_reload" in it } }

        val first = json("/token")
        val second = json("/token")
        assertNotEquals(first.getString("token"), second.getString("token"))
        assertEquals(second.getLong("expiresAtMs"), json("/status").getLong("tokenExpiresAtMs"))
        assertEquals(AdminToken.expiresAtMs, second.getLong("expiresAtMs"))

        DomainManager.domains = (1..11).map { "d$it.example" } + DomainManager.ORIGIN
        assertEquals("https://sample-site.example", json("/reset").getString("entryUrl"))
        assertEquals(null, AppStores.store.getString("debug_admin_domain_override", null))
        // Reset expects the origin first, then only the first nine saved domains, dropping d10,
        // d11 and the trailing origin: ten entries in all.
        assertEquals(listOf(DomainManager.ORIGIN) + (1..9).map { "d$it.example" }, DomainManager.domains)
        waitFor("domains saved") { AppStores.store.getString("domains", null)?.startsWith("[\"sample-site.example\"") == true }

        val logs = json("/logs")
        assertTrue(logs.getJSONArray("admin").toString().contains("debug overrides cleared"))
        // Under Robolectric the logcat section holds only an unavailable notice as its first line.
        assertTrue(logs.getJSONArray("logcat").getString(0).startsWith("logcat unavailable"))
        assertEquals(404, get("/other").code)
        panel.stop()
    }
}
