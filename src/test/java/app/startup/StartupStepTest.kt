/*
 * Runs startup steps 2 to 5 against a mock server that answers by request target. Step 2 reads the
 * config from the active host's path, falls back to a second host when the first answer is blank,
 * and returns null when neither is reachable. Step 3 turns the connectivity check's outcome into a
 * short string.
 */
package app.startup

import android.view.Choreographer
import domain.DomainManager
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.backend
import ui.fetchPagesFrom
import ui.proxyTo
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class StartupStepTest {
    private val pages = HashMap<String, MockResponse>()
    /**
     * Keys are the request-line target, so a request sent through the proxy is keyed by its full
     * URL.
     */
    private val server = backend { pages[it.requestLine.substringAfter(' ').substringBefore(' ')] ?: MockResponse().setResponseCode(404) }

    private fun step(branch: Int) = runBlocking { StartupStep(branch)(null) }

    @Test
    fun configComesFromActiveHostElseFallback() {
        fetchPagesFrom(server)
        pages["/localhost/backup1afjk/config-in2-test.json"] = MockResponse().setBody("active")
        pages["/cdn.example/prod/config-in2-test.json"] = MockResponse().setBody("fallback")
        assertEquals("active", step(2))
        pages["/localhost/backup1afjk/config-in2-test.json"] = MockResponse().setBody(" ")
        assertEquals("fallback", step(2))
        DomainManager.plainClient = OkHttpClient()
        assertNull(step(2))
    }

    @Test
    fun connectivityCheckNamesTheAnswer() {
        val check = "http://clients3.google.com/generate_204"
        try {
            proxyTo(server.port)
            // 204 yields "204", a 301 yields "302" and a 500 yields "error_500".
            for ((code, expected) in listOf(204 to "204", 301 to "302", 500 to "error_500")) {
                pages[check] = MockResponse().setResponseCode(code)
                assertEquals(expected, step(3))
            }
            // A port closed right after it was opened refuses the connection, and step 3 reports
            // that as "timeout".
            proxyTo(ServerSocket(0).use { it.localPort })
            assertEquals("timeout", step(3))
        } finally {
            System.clearProperty("http.proxyHost")
        }
        assertEquals(Unit, step(4))
        assertSame(Choreographer.getInstance(), step(5))
    }
}
