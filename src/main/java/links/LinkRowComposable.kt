package links

import app.network.error.LinkItem
import app.tasks.Composer
import app.tasks.SwitchTask
import foundation.IconButtonLayout
import graphics.IconTintFilter
import layout.SizeModifiers
import resources.ChannelReader

/** One community link: its icon as a clickable image that opens the link's URL. */
object LinkRowComposable {
    @JvmStatic
    fun linkButton(link: LinkItem, color: Long, composer: Composer, changed: Int) {
        val context = composer.context
        // Branch 10 opens the link's URL; the tests show a blank URL starts nothing.
        val modifier = IconButtonLayout.clickable(SizeModifiers.size(36)) { SwitchTask(10, link, context)() }
        // The URL is also the image's content description, which the tests match on.
        IconButtonLayout.image(ChannelReader.painter(link.icon, composer), link.url, modifier, null, IconTintFilter(color), 0f, composer, changed, 0)
    }
}
