/*
 * Renders the network error screen into a plain LinearLayout and checks its texts, image
 * descriptions and click wiring. Taps on Retry and on the support button's row reach the retry and
 * support lambdas passed in. Tapping a community link's image starts a view intent for its URL.
 */
package app.network.error

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.tasks.Composer
import app.tasks.SwitchTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.descendants
import ui.texts

@RunWith(RobolectricTestRunner::class)
class NetworkErrorContentTest {
    @Test
    fun screenShowsAndAnswersTaps() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = LinearLayout(activity)
        var retries = 0
        var supports = 0
        NetworkErrorContent(0xFF2E7D32L, { supports++ }, { retries++ }, 0xFFFFC107L, 0xFF90CAF9L).invoke(Composer(root), 0)

        assertEquals(listOf("Service exception. Please contact customer service\nor try again later.", "Contact customer service", "Retry", "Official Community"), root.texts())
        val images = root.descendants().filterIsInstance<ImageView>()
        assertEquals(listOf("Network Error", "https://community.example/en", "https://community.example/en"), images.map { it.contentDescription })
        // The two link images share one row that holds nothing else.
        assertEquals(2, (images[1].parent as LinearLayout).childCount)

        val views = root.descendants().filterIsInstance<TextView>()
        views.first { it.text == "Retry" }.performClick()
        views.first { it.text == "Retry" }.performClick()
        (views.first { it.text == "Contact customer service" }.parent as LinearLayout).performClick()
        // Two Retry taps and one tap on the support text's row give two retries and one support
        // call.
        assertEquals(2 to 1, retries to supports)

        images[1].performClick()
        assertEquals("https://community.example/en", shadowOf(activity).nextStartedActivity.dataString)
        // A link with a blank URL starts no activity when tapped.
        SwitchTask(10, LinkItem(2130968604, ""), activity)()
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
