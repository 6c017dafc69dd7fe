// Stand-in for the Compose-like UI runtime's modifiers: each modifier is a list of steps applied to
// the Android view that a composable emits.
package ui

import android.view.View
import android.widget.LinearLayout

open class Modifier(private val steps: List<(View) -> Unit> = emptyList()) {
    fun then(step: (View) -> Unit) = Modifier(steps + step)

    /** A step on the view's LinearLayout params, given the screen density. */
    fun sized(step: (LinearLayout.LayoutParams, Float) -> Unit) = then { view ->
        val params = view.layoutParams as LinearLayout.LayoutParams
        step(params, view.resources.displayMetrics.density)
        view.layoutParams = params
    }

    fun applyTo(view: View) = steps.forEach { it(view) }
}

object ModifierCompanion : Modifier()
