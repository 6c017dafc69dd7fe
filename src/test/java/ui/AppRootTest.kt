package ui

import android.content.Intent
import android.widget.TextView
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import app.store.AppStores
import domain.DomainManager
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class AppRootTest {
    /**
     * Written by the server's dispatcher thread while the test thread reads it in waitFor, so it
     * needs a thread-safe list.
     */
    private val events = java.util.concurrent.CopyOnWriteArrayList<String>()
    private var connected = true
    private val server = backend { request ->
        val path = request.path!!
        when {
            "generate_204" in request.requestLine -> MockResponse().setResponseCode(if (connected) 204 else 500)
            path == "/localhost/backup1afjk/config-in2-test.json" -> MockResponse().setBody("""{"domains":["sample-site.example","b.example"]}""")
            else -> { events.add(request.body.readUtf8()); MockResponse().setBody("""{"sessionId":"s","secret":"k"}""") }
        }
    }

    @After
    fun stopBackend() {
        // Cleared so later tests don't send the connectivity check to this shut-down server.
        System.clearProperty("http.proxyHost")
        server.shutdown()
    }

    @Test
    fun startsPanelRunsStepsAndSavesConfigDomains() {
        proxyTo(server.port)
        fetchPagesFrom(server)
        val controller = Robolectric.buildActivity(AppRoot::class.java).setup()
        try {
            // The admin server on ADMIN_PORT is up once setup() returns.
            val status = OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${AppRoot.ADMIN_PORT}/status").build()).execute()
            assertEquals("com.example.samplesite", JSONObject(status.body!!.string()).getString("applicationId"))
            // Domains arrive asynchronously, so wait instead of asserting at once.
            waitFor("config domains") { DomainManager.domains == listOf("sample-site.example", "b.example") }
            AppStores.init(controller.get())
            assertEquals("""["sample-site.example","b.example"]""", AppStores.store.getString("domains", null))
            waitFor("startup events") { events.any { "main_view_model_ready" in it } && events.any { "\"max_render_fps\":30" in it } }
            // No text under the content view means no error screen is showing.
            assertTrue(controller.get().requireViewById<android.view.View>(android.R.id.content).texts().isEmpty())
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun showsNetworkErrorUntilRetryConnects() {
        // The socket is closed at once, so this port is free and nothing listens on it, and the
        // connectivity check fails.
        proxyTo(ServerSocket(0).use { it.localPort })
        val controller = Robolectric.buildActivity(AppRoot::class.java).setup()
        try {
            val root = controller.get().requireViewById<android.view.View>(android.R.id.content)
            waitFor("error screen") { "Retry" in root.texts() }
            root.descendants().filterIsInstance<TextView>().first { it.text == "Contact customer service" }.let { (it.parent as android.view.View).performClick() }
            assertEquals("http://localhost:${server.port}", shadowOf(controller.get()).nextStartedActivity.dataString)
            // Points the check at the live server before Retry, so the retry succeeds.
            proxyTo(server.port)
            root.descendants().filterIsInstance<TextView>().first { it.text == "Retry" }.performClick()
            waitFor("screen cleared") { root.texts().isEmpty() }
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        proxyTo(server.port)
        val controller = Robolectric.buildActivity(AppRoot::class.java).setup()
        try {
            val activity = controller.get()
            activity.onBackPressed()
            assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
            assertFalse(activity.isFinishing)
            // Longer than the two-second window, so the next press starts over and shows a second
            // toast instead of exiting.
            Thread.sleep(2100)
            activity.onBackPressed()
            assertEquals(2, ShadowToast.shownToastCount())
            assertFalse(activity.isFinishing)
            // A press within two seconds of the last one finishes the activity.
            activity.onBackPressed()
            assertTrue(activity.isFinishing)
        } finally {
            controller.pause().stop().destroy()
        }
    }
}
