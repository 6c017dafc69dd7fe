package domain

import app.server.AdminLog
import app.store.AppStores
import app.domain.DomainInterceptor
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

/**
 * Keeps the active domain and the saved domains, and the app's HTTP clients.
 */
object DomainManager {
  const val ORIGIN = "sample-site.example"

  /**
   * Volatile: read by request threads, written by load, failover and tests.
   */
  @Volatile var activeDomain = ORIGIN
  @Volatile var domains = listOf(ORIGIN)
  val scope = CoroutineScope(Dispatchers.IO)

  /** Plain client for probes and page fetches. */
  var plainClient = OkHttpClient()

  /** The API client: every API call of the app goes through the domain interceptors. */
  val apiClient: OkHttpClient = OkHttpClient.Builder()
    .addInterceptor(DomainInterceptor(0))
    .addInterceptor(DomainInterceptor(1))
    .build()

  fun load() {
    // A blank or whitespace-only override counts as unset, so ORIGIN is used.
    activeDomain = AppStores.store.getString("debug_admin_domain_override", null)?.trim()?.takeIf { !it.isBlank() } ?: ORIGIN
    val saved = AppStores.store.getString("domains", null)?.let { JSONArray(it) }
    // With nothing saved only ORIGIN is known; a saved list replaces it entirely.
    domains = if (saved == null) listOf(ORIGIN) else List(saved.length()) { saved.getString(it) }
  }

  fun saveDomains() {
    AppStores.store.putString("domains", JSONArray(domains).toString())
  }

  /** The entry URL override when set, else https:// and the active domain. */
  fun apiBase(): String =
    AppStores.store.getString("debug_admin_entry_url_override", null)?.trim()?.takeIf { !it.isBlank() } ?: "https://$activeDomain"

  /**
   * Tries the saved domains in order, skipping the current host; returns an empty string when none
   * answers.
   */
  suspend fun findAvailableDomain(currentHost: String): String = withContext(Dispatchers.IO) {
    for (domain in domains) {
      if (domain == currentHost) continue
      // Keeps apiBase's scheme, port and path and swaps only the host; any HTTP answer, even an
      // error status, counts as available.
      val probe = apiBase().toHttpUrl().newBuilder().host(domain).build()
      try {
        plainClient.newCall(Request.Builder().url(probe).build()).execute().close()
      } catch (e: IOException) {
        continue
      }
      // Changed in memory only; the switch is not saved.
      activeDomain = domain
      AdminLog.log("DomainManager", "switched to available domain $domain")
      return@withContext domain
    }
    ""
  }

  suspend fun fetchPageContent(url: String): String? = withContext(Dispatchers.IO) {
    runCatching {
      // A non-2xx status or any exception yields null.
      plainClient.newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body?.string() else null }
    }.getOrNull()
  }
}
