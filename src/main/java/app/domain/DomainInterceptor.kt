/*
 * Provides an OkHttp interceptor with two behaviours selected by kind. Kind 0 points each request
 * at DomainManager's active domain and retries once on an exception or a 502+ response. If the
 * final failure looks like a network error, it asks DomainManager for another domain and sends one
 * last request there. Any other kind adds JSON, user-agent, auth and site headers, plus
 * device-auth headers computed from the method, the path without "/services", the query and the
 * body bytes. The access token is shared between calls through AccessTokenCache.
 */
package app.domain

import android.util.Log
import app.analytics.AnalyticsManager
import app.store.AppStores
import domain.DomainManager
import domain.UserAgentProvider
import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * kind is fixed at construction: 0 selects host rewriting and failover, and every other value
 * selects header decoration.
 */
class DomainInterceptor(val kind: Int) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    when (kind) {
      0 -> {
        var currentRequest = chain.request()
        val originalRequest = currentRequest
        val targetHost = DomainManager.activeDomain
        Log.i("DomainInterceptor", "Current host: $targetHost-> " + originalRequest.url.host)
        // An empty active domain leaves the original host untouched.
        if (targetHost.length > 0) {
          currentRequest = originalRequest.newBuilder()
            .url(
              originalRequest.url
                .newBuilder()
                .host(targetHost)
                .build()
            )
            .build()
        }
        try {
          val request = currentRequest
          // attempt counts failed tries, so the loop calls proceed at most twice.
          var attempt = 0
          // One retry on exceptions or on responses with status 502 and above
          while (true) {
            try {
              val response = chain.proceed(request)
              // Responses below 502 are returned as they are; a 502+ response on the second
              // attempt is closed and becomes an IOException, so the outer handler treats it like a
              // failure.
              if (response.code < 502) return response
              if (attempt >= 1) {
                response.close()
                throw IOException("Bad Gateway")
              }
              attempt += 1
              // The failed response is closed before proceeding again, so its connection is
              // released.
              response.close()
            } catch (retryError: Exception) {
              // The first exception is swallowed and the loop retries; the second goes to the
              // outer handler.
              if (attempt >= 1) {
                throw retryError
              }
              attempt += 1
            }
          }
        } catch (firstError: Exception) {
          Log.e("DomainInterceptor", "Request failed", firstError)
          val message = firstError.message ?: ""
          // The message checks are case-sensitive. The "Bad Gateway" IOException thrown above
          // matches neither a listed type nor a message, so it is rethrown without failover.
          val isNetworkError = firstError is UnknownHostException ||
            firstError is SSLHandshakeException ||
            firstError is ConnectException ||
            message.contains("unexpected end of stream") ||
            message.contains("software caused connection abort")
          if (isNetworkError) {
            var newHost = ""
            try {
              // The search starts from the already rewritten host and blocks the OkHttp thread. An
              // exception leaves newHost empty, which ends in "No valid domain found".
              newHost = runBlocking { DomainManager.findAvailableDomain(currentRequest.url.host) }
            } catch (error: Exception) {
              error.printStackTrace()
            }
            if (newHost.length > 0) {
              val retryRequest = currentRequest.newBuilder()
                .url(
                  currentRequest.url
                    .newBuilder()
                    .host(newHost)
                    .build()
                )
                .build()
              // The failover request is sent once, without the retry loop, and its response is
              // returned whatever its status.
              return chain.proceed(retryRequest)
            } else {
              throw IOException("No valid domain found")
            }
          } else {
            throw firstError
          }
        }
      }
      else -> {
        val request = chain.request()
        val commonUserAgent = UserAgentProvider.userAgent(null)
        val builder = request.newBuilder()
        val url = request.url
        val path = url.encodedPath
        builder.header("Content-Type", "application/json")
        builder.header("User-Agent", commonUserAgent)
        // The secure store is read only while the cache is null. The result is written back, so a
        // missing token is looked up again on every call.
        var accessToken = AccessTokenCache.token
        if (accessToken == null) {
          accessToken = AppStores.secureStore.getString("access_token", null)
        }
        AccessTokenCache.token = accessToken
        // The Authorization header is skipped for any URL containing "login" anywhere, including
        // its query, and the token is sent exactly as stored.
        if (accessToken != null && accessToken.length != 0 && !url.toString().contains("login")) {
          builder.header("Authorization", accessToken)
        }
        val siteCode = "sample-site"
        builder.header("X-Site-Code", siteCode)
        val requestBody = request.body
        // A request without a body is signed over zero bytes. If writing the body fails, body is
        // null, all device-auth headers are skipped and the request still proceeds.
        val body: ByteArray? = if (requestBody == null) {
          ByteArray(0)
        } else {
          runCatching {
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            buffer.readByteArray()
          }.getOrNull()
        }
        if (body != null) {
          val method = request.method
          // For example, "/services/api/x" becomes "/api/x", and a bare "/services" becomes "/".
          val signPath = path.removePrefix("/services").ifEmpty { "/" }
          val query = url.query
          // Failures while getting the session or building headers are caught, so the request goes
          // out without device-auth headers instead of failing.
          val requestHeaders = runCatching {
            if (!AnalyticsManager.authBypassPaths.contains(signPath)) {
              // The cached session is used first; otherwise a session sync blocks this thread.
              val session = AnalyticsManager.getSession() ?: runBlocking { AnalyticsManager.syncDeviceSession(false) }
              if (session != null) {
                AnalyticsManager.buildRequestHeaders(
                  session,
                  method,
                  signPath,
                  query,
                  body
                )
              } else {
                Log.w("DeviceAuth", "skip device auth headers: session unavailable path=$signPath")
                null
              }
            } else {
              null
            }
          }
          val failure = requestHeaders.exceptionOrNull()
          if (failure != null) {
            Log.w("DeviceAuth", "skip device auth headers: " + failure.message)
          }
          val headers = requestHeaders.getOrNull()
          headers?.let {
            val iterator = headers.entries.iterator()
            while (iterator.hasNext()) {
              val entry = iterator.next()
              // header() replaces any earlier value, so device-auth headers override same-named
              // headers set above.
              builder.header(entry.key, entry.value)
            }
          }
        }
        return chain.proceed(builder.build())
      }
    }
  }
}
