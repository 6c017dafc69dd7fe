// Stand-in for the Compose-like UI runtime's composer: composes once, straight into Android views
// (a LinearLayout per layout node); there is no recomposition.
package app.tasks

import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import node.NodeFactory

class Composer(root: LinearLayout) {
    @JvmField var inserting = true
    @JvmField var compositeKeyHash = 0L
    private val parents = ArrayDeque<LinearLayout>().apply { add(root) }
    private var remembered: Any? = EmptyComposerMarker.EMPTY

    val context get() = parents.first().context
    val node: LinearLayout get() = parents.last()

    fun isSkipping() = false
    fun skipToGroupEnd() {}
    fun currentScope() = CompositionScope
    fun startReusableNode() {}
    fun useNode() {}
    fun startReplaceGroup(key: Int) {}
    fun changed(value: Any?) = true
    fun rememberedValue() = remembered
    fun updateRememberedValue(value: Any?) { remembered = value }

    fun createNode(factory: NodeFactory) {
        val created = factory.create(context)
        node.addView(created, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        parents.add(created)
    }

    /** Closes a group; a node group also closes the node that was last created. */
    fun endGroup(isNode: Boolean) {
        if (isNode) parents.removeLast()
    }

    /** Adds a leaf view to the current node, then applies its modifier. */
    fun emit(view: View, modifier: ui.Modifier?) {
        node.addView(view, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        modifier?.applyTo(view)
    }
}

object CompositionScope

object EmptyComposerMarker {
    @JvmField val EMPTY = Any()
}
