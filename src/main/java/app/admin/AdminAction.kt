package app.admin

import app.server.AdminLog
import app.server.AdminToken
import app.store.AppStores
import app.startup.AppInfo
import domain.AnalyticsLogger
import domain.DomainManager
import java.io.InputStreamReader
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Being a function type lets the host invoke the action directly; kind is fixed at construction
 * and picks the branch on every call.
 */
class AdminAction(val host: AdminPanel, val kind: Int) : () -> Any {
  override fun invoke(): Any {
    return when (kind) {
      3 -> {
        resetToken()
      }
      2 -> {
        reloadPage()
      }
      1 -> {
        readLogs()
      }
      0 -> {
        resetDomain()
      }
      else -> {
        status()
      }
    }
  }

  private fun status(): Any {
    val entryUrlOverride = AppStores.store.getString("debug_admin_entry_url_override", null)?.trim()?.takeIf { !it.isBlank() }
    val currentDomain = DomainManager.activeDomain
    val defaultEntryUrl = "https://" + currentDomain
    val statusResponder = host.responder
    // Absent overrides are reported as "", while entryUrl always carries a usable value.
    val statusData = mapOf(
      "applicationId" to AppInfo.applicationId,
      "versionName" to AppInfo.versionName,
      "displayVersionName" to AppInfo.displayVersionName(),
      "versionCode" to AppInfo.versionCode,
      "env" to "qa",
      "channel" to "normal",
      "siteCode" to "sample-site",
      "debug" to false,
      "adminAllowed" to true,
      "productionRelease" to "qa".equals("prod", ignoreCase = false),
      "currentDomain" to currentDomain,
      "domainOverride" to (AppStores.store.getString("debug_admin_domain_override", null)?.trim()?.takeIf { !it.isBlank() } ?: ""),
      "entryUrl" to (entryUrlOverride ?: defaultEntryUrl),
      "entryUrlOverride" to (entryUrlOverride ?: ""),
      "tokenExpiresAtMs" to AdminToken.expiresAtMs
    )
    return statusResponder.jsonResponse(statusData)
  }

  private fun readLogs(): Any {
    // The admin entries are copied while holding the AdminLog monitor, so the list is snapshotted
    // under the same lock as other code that synchronizes on AdminLog.
    val adminLogs = mapOf(
      "admin" to synchronized(AdminLog) { AdminLog.entries.toList() },
      "logcat" to readLogcat(300.coerceIn(50, 1000))
    )
    return host.responder.jsonResponse(adminLogs)
  }

  /**
   * Dumps the last lines of logcat for this process id only and returns them. Empty output yields
   * the stderr text as one line, or an empty list. Any exception becomes a single "logcat
   * unavailable" line, so callers never see a throw.
   */
  private fun readLogcat(lines: Int): List<String> {
    val result = runCatching {
      val pid = android.os.Process.myPid().toString()
      val process = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-t", lines.toString(), "--pid", pid))
      val output = InputStreamReader(process.inputStream, Charsets.UTF_8).buffered().readLines()
      val errorText = InputStreamReader(process.errorStream, Charsets.UTF_8).buffered().readText()
      process.waitFor()
      if (output.isEmpty()) {
        if (!errorText.isBlank()) listOf("logcat unavailable: " + errorText) else emptyList()
      } else {
        output
      }
    }
    val error = result.exceptionOrNull()
    return if (error != null) {
      listOf("logcat unavailable: " + error.javaClass.simpleName + ": " + error.message)
    } else {
      result.getOrThrow()
    }
  }

  /**
   * Resolves the entry URL exactly like status and records an analytics event; it only returns the
   * URL and does not navigate itself.
   */
  private fun reloadPage(): Any {
    val appStore = AppStores.store
    val entryUrl = appStore.getString("debug_admin_entry_url_override", null)?.trim()
    var finalUrl = entryUrl?.takeIf({ !it.isBlank() })

    if (finalUrl == null) {
      finalUrl = "https://" + DomainManager.activeDomain
    }
    AnalyticsLogger.log("admin_manual_reload", finalUrl)
    return host.responder.jsonResponse(mapOf("entryUrl" to finalUrl))
  }

  private fun resetDomain(): Any {
    // Blocks until both removals finish, so the overrides are gone before the domain state changes
    // and before the response is sent.
    runBlocking {
      AppStores.store.remove("debug_admin_domain_override")
      AppStores.store.remove("debug_admin_entry_url_override")
    }
    AdminLog.log("AdminPanel", "debug overrides cleared")
    // For example, domains ["a", "sample-site.example", "b"] become ["sample-site.example", "a",
    // "b"].
    DomainManager.activeDomain = "sample-site.example"
    val originData = listOf("sample-site.example")
    // The origin domain is moved to the front and duplicates are removed; take(10) keeps the
    // first ten, so the origin always stays.
    DomainManager.domains = (originData
      + DomainManager.domains.filter({ it != "sample-site.example" })).distinct().take(10)
    AdminLog.log("DomainManager", "Debug domain override cleared, current=" + DomainManager.activeDomain)
    // Saving is launched on DomainManager's scope and not awaited, so the response can return
    // before the list is persisted.
    DomainManager.scope.launch { DomainManager.saveDomains() }
    val finalUrl = "https://" + DomainManager.activeDomain

    AnalyticsLogger.log("admin_reset", finalUrl)
    return host.responder.jsonResponse(mapOf("entryUrl" to finalUrl))
  }


  private fun resetToken(): Any {
    // The token and its expiry are read from one snapshot, so the logged and returned values
    // always match.
    val snapshot = AdminToken.refresh()
    AdminLog.log("HttpServer", "admin token refreshed expiresAt=" + snapshot.expiresAt)
    return host.responder.jsonResponse(mapOf("token" to snapshot.token, "expiresAtMs" to snapshot.expiresAt))
  }
}
