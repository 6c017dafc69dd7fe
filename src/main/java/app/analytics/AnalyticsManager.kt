/*
 * Holds one device session fetched from the backend and uses its secret to sign requests.
 * syncDeviceSession posts an empty JSON object to the session endpoint and keeps the returned id
 * and secret in a volatile field. buildRequestHeaders combines that session with a request's
 * method, path, query and body to produce three headers, including an HMAC-SHA256 signature.
 */
package app.analytics

import domain.DomainManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okio.ByteString.Companion.encodeUtf8
import okio.ByteString.Companion.toByteString
import org.json.JSONObject

/**
 * Keeps the device session and signs API requests with it.
 */
object AnalyticsManager {
  class Session(val id: String, val secret: String)

  /** Sign paths sent without device headers. */
  val authBypassPaths = setOf("/device/session")

  @Volatile private var session: Session? = null

  fun getSession(): Session? = session

  suspend fun syncDeviceSession(force: Boolean): Session? {
    // Without force, a cached session is returned with no network call; only a null cache falls
    // through to a fetch.
    if (!force) session?.let { return it }
    // Any failure (non-2xx status, missing body, bad JSON, I/O error) becomes null, so a failed
    // forced sync clears the cached session rather than keeping the old one.
    session = withContext(Dispatchers.IO) {
      runCatching {
        val request = Request.Builder()
          .url(DomainManager.apiBase() + "/services/device/session")
          .post("{}".toByteArray().toRequestBody("application/json".toMediaType()))
          .build()
        DomainManager.apiClient.newCall(request).execute().use {
          check(it.isSuccessful) { "device session: HTTP " + it.code }
          val json = JSONObject(it.body!!.string())
          Session(json.getString("sessionId"), json.getString("secret"))
        }
      }.getOrNull()
    }
    return session
  }

  fun buildRequestHeaders(session: Session, method: String, path: String, query: String?, body: ByteArray): Map<String, String> {
    val timestamp = System.currentTimeMillis().toString()
    // The signed text joins these with newlines: method, path, query (empty when null), the
    // millisecond timestamp and the hex SHA-256 of the body. ApiClientTest rebuilds it from POST,
    // /analytics/event, an empty query, the sent timestamp and the body hash.
    val signed = listOf(method, path, query ?: "", timestamp, body.toByteString().sha256().hex()).joinToString("\n")
    return mapOf(
      "X-Session-Id" to session.id,
      "X-Timestamp" to timestamp,
      "X-Signature" to signed.encodeUtf8().hmacSha256(session.secret.encodeUtf8()).hex()
    )
  }
}
