/*
 * Sends real calls through DomainManager.apiClient to a mock backend and checks what the
 * interceptors add: auth, site, content type, user agent and session headers, plus the signature.
 * It also covers the login and missing-session cases, a single retry on a bad gateway and failover
 * to a reachable domain. Each test starts with a stored access token and a freshly synced session.
 */
package app.domain

import app.store.AppStores
import domain.Analytics
import domain.DomainManager
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.ByteString.Companion.encodeUtf8
import app.analytics.AnalyticsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.backend
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private var session = MockResponse().setBody("""{"sessionId":"s1","secret":"k"}""")
    private val answers = ConcurrentLinkedQueue<MockResponse>()
    /**
     * The session path always gets the current session answer, which a test may swap for a 500.
     * Other paths take queued answers in order, or an empty 200 once the queue is empty.
     */
    private val server = backend { if (it.path == "/services/device/session") session else answers.poll() ?: MockResponse() }

    @Before
    fun signIn() {
        AppStores.secureStore.putString("access_token", "tok")
        AccessTokenCache.token = null
        // The cache is cleared so the token comes from the store rather than from an earlier test.
        runBlocking { AnalyticsManager.syncDeviceSession(true) }
    }

    private fun call(path: String) = DomainManager.apiClient.newCall(Request.Builder().url(DomainManager.apiBase() + path).build()).execute()
    private fun next(path: String): RecordedRequest {
        // Skips recorded requests until one matches the path; five seconds with no request makes
        // takeRequest return null and the !! throw.
        while (true) server.takeRequest(5, TimeUnit.SECONDS)!!.let { if (it.path == path) return it }
    }

    @Test
    fun eventIsSentSigned() {
        assertNull(next("/services/device/session").getHeader("X-Signature"))
        Analytics.track("opened")
        val event = next("/services/analytics/event")
        assertEquals("tok", event.getHeader("Authorization"))
        assertEquals("sample-site", event.getHeader("X-Site-Code"))
        assertEquals("application/json", event.getHeader("Content-Type"))
        assertEquals(true, event.getHeader("User-Agent")!!.startsWith("com.example.samplesite/1.0.0 (Android"))
        assertEquals("s1", event.getHeader("X-Session-Id"))
        val body = event.body.readByteString()
        // The expected signature uses the path without /services, an empty query and the secret k
        // from the mocked session.
        val signed = listOf("POST", "/analytics/event", "", event.getHeader("X-Timestamp"), body.sha256().hex()).joinToString("\n")
        assertEquals(signed.encodeUtf8().hmacSha256("k".encodeUtf8()).hex(), event.getHeader("X-Signature"))
    }

    @Test
    fun loginAndMissingSessionRules() {
        call("/services/login").close()
        assertNull(next("/services/login").getHeader("Authorization"))
        session = MockResponse().setResponseCode(500)
        runBlocking { AnalyticsManager.syncDeviceSession(true) }
        assertEquals(200, call("/services/user").code)
        // With the forced sync failed, requests still go out, only without session headers.
        assertNull(next("/services/user").getHeader("X-Session-Id"))
    }

    @Test
    fun badGatewayIsRetriedOnce() {
        answers += listOf(MockResponse().setResponseCode(502), MockResponse().setBody("ok"))
        assertEquals("ok", call("/services/user").body!!.string())
        answers += listOf(MockResponse().setResponseCode(503), MockResponse().setResponseCode(502).setBody("x"))
        // The 503 and then the 502 end this call with an IOException whose message is Bad Gateway,
        // so there is no further retry.
        assertEquals("Bad Gateway", assertThrows(IOException::class.java) { call("/services/user") }.message)
        call("/services/again").close()
        // Later calls still reach the server and the active domain stays localhost, so a bad
        // gateway causes no failover.
        assertEquals(true, next("/services/again").sequenceNumber > 0)
        assertEquals("localhost", DomainManager.activeDomain)
    }

    @Test
    fun unreachableDomainFailsOver() {
        DomainManager.activeDomain = "down.invalid"
        DomainManager.domains = listOf("down.invalid", "gone.invalid")
        // When no listed domain answers, the call fails with No valid domain found; once localhost
        // is listed, the same call succeeds and localhost becomes active.
        assertEquals("No valid domain found", assertThrows(IOException::class.java) { call("/services/user") }.message)
        DomainManager.domains = listOf("down.invalid", "gone.invalid", "localhost")
        assertEquals(200, call("/services/user").code)
        assertEquals("localhost", DomainManager.activeDomain)
    }
}
