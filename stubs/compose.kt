// Stand-in for the Compose-like UI runtime's modifier materializing: the modifier as it is.
package compose

import app.tasks.Composer
import ui.Modifier

object ColumnScopeHelper {
    @JvmStatic
    fun materialize(composer: Composer, modifier: Modifier) = modifier
}
