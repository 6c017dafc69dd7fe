// Stand-in for the Compose-like UI runtime's node updaters: they apply a property to the node being composed.
package runtime

import android.widget.LinearLayout
import app.tasks.Composer

object Updaters {
    @JvmStatic
    fun set(composer: Composer, value: Any?, setter: (LinearLayout, Any?) -> Unit) = setter(composer.node, value)

    @JvmStatic
    fun apply(composer: Composer, block: (LinearLayout) -> Unit) = block(composer.node)
}
