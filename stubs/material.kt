// Stand-in for the Compose-like UI runtime's material components: a text is a TextView, a button a
// clickable rounded container around its label.
package material

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.tasks.Composer
import buttons.ButtonConfig
import shape.ButtonShape
import text.TextLayoutBlock
import ui.Modifier

class ButtonColors(val container: Long, val content: Long)

object ButtonDefaults {
    @JvmStatic
    fun colors(containerColor: Long, composer: Composer) = ButtonColors(containerColor, 0xFFFFFFFFL)
}

object TextComponent {
    @JvmStatic
    fun text(
        text: String, modifier: Modifier?, color: Long, fontSize: Long, fontWeight: Any?, letterSpacing: Long,
        align: TextLayoutBlock?, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int,
        style: Any?, composer: Composer, changed: Int, changed1: Int, defaults: Int
    ) {
        val view = TextView(composer.context).apply {
            this.text = text
            setTextColor(color.toInt())
            textSize = fontSize.toFloat()
            if (align?.value == 3) textAlignment = View.TEXT_ALIGNMENT_CENTER
        }
        composer.emit(view, modifier)
    }
}

object ButtonComponent {
    @JvmStatic
    fun button(
        onClick: () -> Any?, modifier: Modifier, elevated: Boolean, shape: ButtonShape, colors: ButtonColors,
        border: Any?, padding: Any?, content: ButtonConfig, composer: Composer, changed: Int
    ) {
        val context = composer.context
        val box = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            background = GradientDrawable().apply {
                cornerRadius = shape.radius * resources.displayMetrics.density
                setColor(colors.container.toInt())
            }
            setOnClickListener { onClick() }
        }
        box.addView(TextView(context).apply { text = content.label; setTextColor(colors.content.toInt()) })
        composer.emit(box, modifier)
    }
}
