/*
 * Runs one of six startup actions picked by the constructor index: two analytics events, a config
 * fetch with fallback, a connectivity probe, a no-op, or returning the calling thread's
 * Choreographer.
 */
package app.startup

import android.view.Choreographer
import domain.Analytics
import domain.DomainManager
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Suspend block that runs one of several startup actions, chosen by [branch].
 */
class StartupStep(private val branch: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(scope: Any?): Any? = when (branch) {
        0 -> { Analytics.track("main_view_model_ready"); Unit }
        1 -> { Analytics.trackWithParams("splash_composed", JSONObject().apply { put("timeout_ms", 7000L); put("max_render_fps", 30) }); Unit }
        // Returns the active domain's config text, or the fixed CDN copy when that text is null or
        // blank.
        2 -> DomainManager.fetchPageContent("https://${DomainManager.activeDomain}/backup1afjk/config-in2-test.json")
            ?.takeIf { it.isNotBlank() }
            ?: DomainManager.fetchPageContent("https://cdn.example/prod/config-in2-test.json")
        // The result is a status label: 204 gives "204", any 3xx code gives "302", other codes
        // give "error_<code>", and any exception gives "timeout".
        3 -> try { val url = URL("http://clients3.google.com/generate_204")
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 3000; conn.readTimeout = 3000
            // Redirects are not followed, so a 3xx reply stays visible in responseCode.
            conn.instanceFollowRedirects = false
            val code = conn.responseCode
            when {
                code == 204 -> "204"
                code in 300..399 -> "302"
                else -> "error_" + code
            }.also { conn.disconnect() }
        } catch (e: Exception) { "timeout" }
        4 -> Unit
        else -> Choreographer.getInstance()
    }
}
