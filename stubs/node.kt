// Stand-in for the Compose-like UI runtime's layout nodes: a node is a LinearLayout, and each
// property setter applies its value to it.
package node

import android.content.Context
import android.widget.LinearLayout
import layout.MeasurePolicy
import ui.Modifier

fun interface NodeFactory {
    fun create(context: Context): LinearLayout
}

object LayoutNodeProperties {
    @JvmField val Constructor = NodeFactory { LinearLayout(it) }
    @JvmField val SetMeasurePolicy: (LinearLayout, Any?) -> Unit = { node, policy -> (policy as MeasurePolicy).configure(node) }
    @JvmField val SetResolvedCompositionLocals: (LinearLayout, Any?) -> Unit = { _, _ -> }
    @JvmField val SetCompositeKeyHash: (LinearLayout, Any?) -> Unit = { node, hash -> node.tag = hash }
    @JvmField val SetDefaults: (LinearLayout) -> Unit = {}
    @JvmField val SetModifier: (LinearLayout, Any?) -> Unit = { node, modifier -> (modifier as Modifier).applyTo(node) }
}
