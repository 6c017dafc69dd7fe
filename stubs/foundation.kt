// Stand-in for the Compose-like UI runtime's foundation: an image is an ImageView, and clickable sets
// the view's click listener.
package foundation

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.tasks.Composer
import graphics.IconTintFilter
import ui.Modifier

object IconButtonLayout {
    @JvmStatic
    fun image(painter: Drawable, description: String?, modifier: Modifier, alignment: Any?, tint: IconTintFilter, rotation: Float, composer: Composer, changed: Int, defaults: Int) {
        val view = ImageView(composer.context).apply {
            setImageDrawable(painter)
            contentDescription = description
            tint.color?.let { setColorFilter(it.toInt(), PorterDuff.Mode.MULTIPLY) }
        }
        composer.emit(view, modifier)
    }

    @JvmStatic
    fun clickable(modifier: Modifier, onClick: () -> Any?) = modifier.then { view -> view.setOnClickListener { onClick() } }
}
