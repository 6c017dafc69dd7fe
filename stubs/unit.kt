// Stand-in for the Compose-like UI runtime's units: a text size in sp.
package unit

object DimensionUnits {
    @JvmStatic
    fun sp(value: Int) = value.toLong()
}
