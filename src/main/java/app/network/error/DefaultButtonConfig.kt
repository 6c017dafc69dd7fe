package app.network.error

import buttons.ButtonConfig

/** The support button's content on the network error screen. */
object DefaultButtonConfig {
    /**
     * JvmField exposes a plain static field to Java, with no getter.
     */
    @JvmField
    val content = ButtonConfig("Contact customer service")
}
