package ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.store.AppStores
import domain.DomainManager
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun View.descendants(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).descendants() } } ?: emptyList())

fun View.texts() = descendants().filterIsInstance<TextView>().map { it.text.toString() }

/** Idles the main looper until [condition] holds. */
fun waitFor(what: String, condition: () -> Boolean) {
    // Up to 300 rounds of 50 ms, about 15 s of sleep, before giving up.
    repeat(300) {
        // Runs queued main-thread work so the condition sees its effects.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
    throw AssertionError("timed out waiting for $what")
}

/** A local server that plays the backend, with the app's overrides pointing at it. */
fun backend(answer: (RecordedRequest) -> MockResponse): MockWebServer {
    val server = MockWebServer()
    server.dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = answer(request)
    }
    server.start()
    AppStores.init(RuntimeEnvironment.getApplication())
    AppStores.store.putString("debug_admin_entry_url_override", "http://localhost:${server.port}")
    AppStores.store.putString("debug_admin_domain_override", "localhost")
    // No saved list, so the domains the app saves come from the config fetch.
    AppStores.store.remove("domains")
    // Loaded after the overrides and removal above, so it sees them.
    DomainManager.load()
    DomainManager.plainClient = OkHttpClient()
    return server
}

/** Sends the plain client's page fetches of https://<host>/<path> to [server] as /<host>/<path>. */
fun fetchPagesFrom(server: MockWebServer) {
    DomainManager.plainClient = OkHttpClient.Builder().addInterceptor { chain ->
        val url = chain.request().url
        chain.proceed(chain.request().newBuilder().url(server.url("/" + url.host + url.encodedPath)).build())
    }.build()
}

/** Points the connectivity check (plain HTTP) at a local port through the JVM's proxy settings. */
fun proxyTo(port: Int) {
    // These JVM properties cover plain HTTP only, so HTTPS traffic is not routed here.
    System.setProperty("http.proxyHost", "localhost")
    System.setProperty("http.proxyPort", port.toString())
}
