/*
 * Posts an event as JSON holding its name and a params object to the analytics endpoint. The post
 * goes through apiClient, so it passes the domain interceptors. Each call launches its own
 * coroutine on DomainManager's IO scope and returns at once. Any exception is logged as a warning
 * and dropped.
 */
package domain

import android.util.Log
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Sends app events to the backend in the background; a failure is logged, never thrown.
 */
object Analytics {
  fun track(event: String) = trackWithParams(event, JSONObject())

  fun trackWithParams(event: String, params: JSONObject) {
    DomainManager.scope.launch {
      try {
        val body = JSONObject().put("event", event).put("params", params).toString().toByteArray()
        val request = Request.Builder()
          .url(DomainManager.apiBase() + "/services/analytics/event")
          .post(body.toRequestBody("application/json".toMediaType()))
          .build()
        DomainManager.apiClient.newCall(request).execute().close()
      } catch (e: Exception) {
        Log.w("Analytics", "event $event not sent", e)
      }
    }
  }
}
