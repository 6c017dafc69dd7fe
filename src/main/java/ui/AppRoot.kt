/*
 * Shows a bare LinearLayout, prepares stores and domains and starts the admin HTTP server. It then
 * runs startup steps 0 to 3 in order on DomainManager's IO scope. When step 2 returns JSON with a
 * domains array, those domains are merged into the saved list. Step 3's answer decides whether the
 * content is cleared or the network error screen is drawn, and that screen's retry re-runs only
 * step 3.
 */
package ui

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import app.admin.AdminPanel
import app.network.error.NetworkErrorContent
import app.startup.StartupStep
import app.store.AppStores
import app.tasks.BackPressTracker
import app.tasks.Composer
import app.tasks.SwitchTask
import domain.DomainManager
import domain.DomainPrefix
import files.FileChooser
import kotlinx.coroutines.launch
import org.json.JSONObject
import theme.Colors

/**
 * The launcher activity: sets up the stores and domains, starts the admin panel on [ADMIN_PORT],
 * runs the startup steps and shows the network error screen while the connectivity check fails.
 */
class AppRoot : Activity() {
    var webFileChooser: FileChooser? = null
    private val backPressTracker = BackPressTracker()
    private lateinit var adminPanel: AdminPanel
    private lateinit var content: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        content = LinearLayout(this).apply { setBackgroundColor(Colors.BACKGROUND.toInt()) }
        setContentView(content)
        // Stores must exist before DomainManager.load reads the saved overrides and domain list.
        AppStores.init(this)
        DomainManager.load()
        adminPanel = AdminPanel(ADMIN_PORT).apply { start() }
        DomainManager.scope.launch {
            StartupStep(0)(null)
            StartupStep(1)(null)
            val config = StartupStep(2)(null) as String?
            val extra = config?.let { runCatching { JSONObject(it).optJSONArray("domains") }.getOrNull() }
            if (extra != null) {
                // New domains are appended after the known ones and duplicates dropped, so the
                // existing order is kept: [a, b] plus [b, c] gives [a, b, c].
                DomainManager.domains = (DomainManager.domains + List(extra.length()) { extra.getString(it) }).distinct()
                DomainManager.saveDomains()
            }
            checkConnection()
        }
    }

    private suspend fun checkConnection() {
        val result = StartupStep(3)(null)
        // Only the literal answer "204" counts as connected; any other value, such as "timeout" or
        // "error_500", shows the error screen. Views are changed on the UI thread because this
        // runs on an IO thread.
        runOnUiThread { if (result == "204") content.removeAllViews() else showNetworkError() }
    }

    private fun showNetworkError() {
        content.removeAllViews()
        NetworkErrorContent(
            Colors.BUTTON,
            { DomainPrefix.openUrl(this, DomainManager.apiBase()) },
            { DomainManager.scope.launch { checkConnection() } },
            Colors.COMMUNITY,
            Colors.LINK
        ).invoke(Composer(content), 0)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        SwitchTask(8, this, backPressTracker)()
    }

    override fun onDestroy() {
        adminPanel.stop()
        super.onDestroy()
    }

    companion object {
        const val ADMIN_PORT = 8787
    }
}
