package theme

/** The app's colors, as ARGB. */
object Colors {
    /**
     * Long ARGB values; use toInt() where Android wants a color Int.
     */
    const val WHITE = 0xFFFFFFFFL
    const val BACKGROUND = 0xFF1B1F2AL
    const val BUTTON = 0xFF2E7D32L
    const val COMMUNITY = 0xFFFFC107L
    const val LINK = 0xFF90CAF9L
}
