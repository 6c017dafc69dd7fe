// Stand-in for the Compose-like UI runtime's resource reader: the drawable of an id.
package resources

import android.graphics.drawable.Drawable
import app.tasks.Composer

object ChannelReader {
    @JvmStatic
    fun painter(id: Int, composer: Composer): Drawable = composer.context.getDrawable(id)!!
}
