/*
 * Launches AppRoot under Robolectric and prints the admin panel URL. It then checks the visible
 * texts every 200 ms and prints them whenever they change, until the app.seconds property's time
 * has passed (60 seconds by default). Finally it tears the activity down, which stops the panel.
 */
package ui

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Starts the app under Robolectric for -Dapp.seconds seconds and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun run() {
        val controller = Robolectric.buildActivity(AppRoot::class.java).setup()
        println("Admin panel: http://127.0.0.1:${AppRoot.ADMIN_PORT}/status")
        val end = System.currentTimeMillis() + (System.getProperty("app.seconds") ?: "60").toLong() * 1000
        var shown: List<String>? = null
        while (System.currentTimeMillis() < end) {
            waitFor("a tick") { true }
            val texts = controller.get().requireViewById<android.view.View>(android.R.id.content).texts()
            if (texts != shown) println("On screen: $texts").also { shown = texts }
            Thread.sleep(200)
        }
        controller.pause().stop().destroy()
    }
}
