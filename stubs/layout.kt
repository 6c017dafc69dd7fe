// Stand-in for the Compose-like UI runtime's layout package: sizes, paddings, spacers and the column
// and row policies as LinearLayout settings; also the layout host and state holder that SwitchTask reaches.
package layout

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import app.tasks.Composer
import callbacks.ItemCallback
import ui.Modifier

class VerticalArrangement(steps: List<(View) -> Unit>) : Modifier(steps)

class HorizontalAlignment(val gravity: Int)

object HorizontalAlignments {
    @JvmField val center = HorizontalAlignment(Gravity.CENTER_HORIZONTAL)
}

/** Sets a node's LinearLayout up as a column or a row. */
open class MeasurePolicy(val configure: (LinearLayout) -> Unit)

class ItemLayoutState(configure: (LinearLayout) -> Unit) : MeasurePolicy(configure)

class SpacingSpec(val space: Int, val alignment: ItemCallback)

object ColumnMeasurePolicy {
    @JvmStatic
    fun measurePolicy(alignment: HorizontalAlignment, composer: Composer, changed: Int) = MeasurePolicy {
        it.orientation = LinearLayout.VERTICAL
        it.gravity = alignment.gravity
    }
}

object ItemSpacing {
    @JvmStatic
    fun rowMeasurePolicy(spec: SpacingSpec, composer: Composer) = ItemLayoutState { row ->
        row.orientation = LinearLayout.HORIZONTAL
        val gap = (spec.space * row.resources.displayMetrics.density).toInt()
        row.dividerDrawable = GradientDrawable().apply { setSize(gap, gap) }
        row.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
    }
}

object SizeModifiers {
    @JvmField val fillMaxSize = VerticalArrangement(listOf { view ->
        view.layoutParams = view.layoutParams.apply { width = MATCH_PARENT; height = MATCH_PARENT }
    })
    @JvmField val fillMaxWidth = Modifier().sized { params, _ -> params.width = MATCH_PARENT }

    @JvmStatic
    fun size(dp: Int) = Modifier().sized { params, density -> params.width = (dp * density).toInt(); params.height = params.width }

    @JvmStatic
    fun height(modifier: Modifier, dp: Int) = modifier.sized { params, density -> params.height = (dp * density).toInt() }
}

object SpacerLayouts {
    @JvmStatic
    fun padding(modifier: Modifier, dp: Int) = modifier.then { view ->
        val px = (dp * view.resources.displayMetrics.density).toInt()
        view.setPadding(px, px, px, px)
    }

    @JvmStatic
    fun paddingVertical(modifier: Modifier, dp: Int) = modifier.then { view ->
        val px = (dp * view.resources.displayMetrics.density).toInt()
        view.setPadding(view.paddingLeft, px, view.paddingRight, px)
    }

    @JvmStatic
    fun spacer(composer: Composer, modifier: Modifier) = composer.emit(View(composer.context), modifier)
}

/** A spacer that takes the column's free height. */
object DividerSpacer {
    @JvmStatic
    fun create() = Modifier().sized { params, _ -> params.height = 0; params.weight = 1f }
}

fun interface LayoutPolicy {
    fun a(constraints: Long, layoutDirection: Int, measurables: u0.G_2): Any?
}

class LayoutHost(val policy: LayoutPolicy) {
    var result: Any? = null
}

data class StateHolder(val value: Any?)
