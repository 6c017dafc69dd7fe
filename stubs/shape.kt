// Stand-in for the Compose-like UI runtime's shapes: rounded corners of a radius in dp.
package shape

class ButtonShape(val radius: Int)

object ShapeDefaults {
    @JvmStatic
    fun rounded(radius: Int) = ButtonShape(radius)
}
