// Stand-in for the Compose-like UI runtime's image tint: a color multiplied into the image, or none.
package graphics

class IconTintFilter(val color: Long?) {
    companion object {
        @JvmField val DEFAULT = IconTintFilter(null)
    }
}
